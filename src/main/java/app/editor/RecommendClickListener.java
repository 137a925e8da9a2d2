package app.editor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.motu.filterdetail.FilterRecDetailActivity;
import cn.garrilix.motu.materialstore.ProductInformation;
import cn.garrilix.motu.photowonder.WebViewActivity;

/**
 * One page of the home banner: its picture, and on a tap the recommended product of the same
 * place in ProductLoader's list (its detail page), or the page's web address when it has one.
 */
public class RecommendClickListener implements View.OnClickListener {

    public int imageRes;
    public String url;
    public int index;

    public RecommendClickListener(int imageRes, String url) {
        this.imageRes = imageRes;
        this.url = url;
    }

    public void bind(View view, int index) {
        this.index = index;
        ((ImageView) view).setImageResource(imageRes);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.start(v.getContext(), url, "");
            return;
        }
        ProductInformation product = ProductLoader.getInstance().getRecommendation(index);
        if (product != null) {
            Intent intent = new Intent(v.getContext(), FilterRecDetailActivity.class);
            intent.putExtra("rec_from_key", product);
            v.getContext().startActivity(intent);
        }
    }
}
