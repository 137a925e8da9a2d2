/*
 * Handles open commands. It parses the command payload as JSON and starts an activity in a new
 * task, either viewing a URL or building an Intent field by field from the payload. handle returns
 * 1 once startActivity has been called. It returns 0 when the work is not open, the type is
 * neither url nor intent, the extras are malformed, or any exception is thrown along the way.
 * Extras use a compact string: entries separated by semicolons, each made of a one-letter type, a
 * bar, then key=value.
 */
package app.editor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenActionHandler implements ActionHandler {

    /**
     * Every payload key is optional. optString yields an empty string for a missing key, so absent
     * fields are skipped.
     */
    private int handleIntent(JSONObject json) {

        Intent intent = new Intent();

        String action = json.optString("action");
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }


        String data = json.optString("data");
        String mimeType = json.optString("mimeType");

        // Data and type are set together when both exist, because setData and setType each clear
        // the other.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(mimeType)) {
            intent.setDataAndType(Uri.parse(data), mimeType);
        } else if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        } else if (!TextUtils.isEmpty(mimeType)) {
            intent.setType(mimeType.trim());
        }

        String categorys = json.optString("category");
        if (!TextUtils.isEmpty(categorys)) {
            // Categories are separated by semicolons and trimmed, so "a; b" adds a and b, and
            // empty pieces are skipped.
            String[] cs = categorys.split(";");
            for (String category : cs) {
                if (!TextUtils.isEmpty(category)) {
                    intent.addCategory(category.trim());
                }
            }
        }

        String component = json.optString("component");
        if (!TextUtils.isEmpty(component)) {
            // Expects the flattened package/class form; a string without a slash yields null.
            intent.setComponent(ComponentName.unflattenFromString(component));
        }

        String extras = json.optString("extras");
        if (!TextUtils.isEmpty(extras)) {
            boolean putOk = putExtrasFromString(intent, extras);
            // A malformed extra stops the launch, and nothing is started.
            if (!putOk) {
                return 0;
            }
        }

        String pkg = json.optString("pkg");
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg.trim());
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = AppContext.get();
        context.startActivity(intent);

        return 1;
    }

    /**
     * For example, "i|count=3;B|on=true" puts the int 3 and the boolean true. A value containing =
     * or | splits into too many parts and fails. A number that cannot be parsed throws
     * NumberFormatException, which handle catches.
     */
    private boolean putExtrasFromString(Intent intent, String extras) {
        if (intent == null || TextUtils.isEmpty(extras)) {
            return false;
        }
        String[] extraArray = extras.split(";");
        for (String extra : extraArray) {
            String[] extraKeyValue = extra.split("\\|");//TypeSymbol|key=value
            if (extraKeyValue.length != 2) {
                return false;
            }
            if (TextUtils.isEmpty(extraKeyValue[0]) || TextUtils.isEmpty(extraKeyValue[1])) {
                return false;
            }

            String[] kv = extraKeyValue[1].split("=");
            if (kv.length != 2) {
                return false;
            }
            if (TextUtils.isEmpty(kv[0]) || TextUtils.isEmpty(kv[1])) {
                return false;
            }

            String symbol = extraKeyValue[0].trim();
            // After trimming, the type symbol must be exactly one character.
            if (symbol.length() != 1) {
                return false;
            }

            String key = kv[0].trim();
            String value = kv[1].trim();

            // Case separates the types: B is boolean, b is byte, S is string and s is short.
            // Boolean.valueOf treats anything other than true as false, and c keeps only the first
            // character of the value.
            switch (symbol.charAt(0)) {
                case 'B':
                    intent.putExtra(key, Boolean.valueOf(value).booleanValue());
                    break;
                case 'b':
                    intent.putExtra(key, Byte.valueOf(value).byteValue());
                    break;
                case 'S':
                    intent.putExtra(key, value);
                    break;
                case 's':
                    intent.putExtra(key, Short.valueOf(value).shortValue());
                    break;
                case 'i':
                    intent.putExtra(key, Integer.valueOf(value).intValue());
                    break;
                case 'l':
                    intent.putExtra(key, Long.valueOf(value).longValue());
                    break;
                case 'c':
                    intent.putExtra(key, value.charAt(0));
                    break;
                case 'f':
                    intent.putExtra(key, Float.valueOf(value).floatValue());
                    break;
                case 'd':
                    intent.putExtra(key, Double.valueOf(value).doubleValue());
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    @Override
    public int handle(ActionDispatcher.Command command) {

        try {
            // A bad payload, a missing work or type key, and a failure to start the activity all
            // end in the catch below and return 0.
            JSONObject payload = new JSONObject(command.payload);
            //work
            String work = payload.getString("work");

            // The work value is trimmed before it is compared, and so is the type value below.
            if (!work.trim().equals("open")) {
                return 0;
            }

            String type = payload.getString("type").trim();
            if ("url".equals(type)) {
                return handleUrl(payload);
            }

            if ("intent".equals(type)) {
                return handleIntent(payload);
            }

        } catch (Throwable tr) {

        }
        return 0;
    }

    private int handleUrl(JSONObject json) throws JSONException {
        // getString throws when the url key is missing, which handle turns into 0; an empty url
        // also returns 0.
        String url = json.getString("url");

        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Context context = AppContext.get();
        context.startActivity(intent);

        return 1;
    }

    @Override
    public String getName() {
        return "open";
    }
}
