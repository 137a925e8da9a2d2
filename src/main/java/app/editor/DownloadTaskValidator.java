/*
 * Checks a scheduled work item meant for the "download" handler and, when its JSON payload is
 * complete, turns it into a download on a queue. validate returns 0 at the first failed check and
 * 2 once the request is enqueued and the queue started. getWorkName supplies the name that both
 * the item and its payload's "work" field must carry.
 */
package app.editor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTaskValidator implements WorkHandler {

    @Override
    public int validate(WorkScheduler.WorkItem workItem) {
        if (workItem == null) {
            return 0;
        }
        if (!getWorkName().equals(workItem.workName)) {
            return 0;
        }
        // The task must already exist in TaskStore, so an item whose task is gone is rejected
        // before its payload is parsed.
        if (TaskStore.find(workItem.taskId) == null) {
            return 0;
        }
        if (!getWorkName().equals(workItem.workName)) {
            return 0;
        }
        try {
            // Malformed jsonData makes this constructor throw JSONException, which the catch below
            // turns into 0.
            JSONObject jsonObject = new JSONObject(workItem.jsonData);
            /* check work */
            String workName = jsonObject.optString("work");
            if (!getWorkName().equals(workName)) {
                return 0;
            }
            /* get url */
            String url = jsonObject.optString("url");
            if (TextUtils.isEmpty(url)) {
                return 0;
            }
            /* get network */
            String networkId = jsonObject.optString("network");
            // optString gives an empty string when the key is absent. The network is therefore
            // required only for the two preload types, and a plain download goes ahead with an
            // empty network id.
            if (TextUtils.isEmpty(networkId)) {
                if ("preload_bkg".equals(workItem.type) ||
                        "preload_file".equals(workItem.type)) {
                    return 0;
                }
            }
            /* get size */
            int size = jsonObject.optInt("size", -1);
            // A missing or non-numeric "size" falls back to -1 and is rejected, while zero is
            // accepted.
            if (size < 0) {
                return 0;
            }
            DownloadQueue downloadQueue;
            // Preload items go to the background queue and every other type goes to the default
            // queue.
            if ("preload_bkg".equals(workItem.type) ||
                    "preload_file".equals(workItem.type)) {
                downloadQueue = DownloadQueue.backgroundQueue();
            } else {
                downloadQueue = DownloadQueue.defaultQueue();
            }
            if (downloadQueue == null) {
                return 0;
            }
            DownloadTask.Params params = new DownloadTask.Params();
            params.taskId = workItem.taskId;
            params.network = networkId;
            params.url = url;
            params.size = size;
            // Any type other than the two preload values is enqueued as "download".
            if ("preload_bkg".equals(workItem.type)) {
                params.type = "preload_bkg";
            } else if ("preload_file".equals(workItem.type)) {
                params.type = "preload_file";
            } else {
                params.type = "download";
            }
            downloadQueue.enqueue(DownloadRequests.create(workItem.taskId, url), params);
            downloadQueue.start();
        } catch (JSONException e) {
            return 0;
        }
        return 2;
    }

    @Override
    public String getWorkName() {
        return "download";
    }
}
