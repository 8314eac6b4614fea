/*
 * Maps numeric job ids to names and job entities by parsing a bundled job.json asset on first use.
 * Each lookup (getJob, getJobEntity, getJobList) calls getJobMapAndList when its cache is empty.
 * That method calls getData to read the whole asset as text, then fills both the id-to-name map
 * and the entity list from the asset's "job" array. The name map is static and shared by all
 * instances, while the entity list belongs to each instance, so a new instance reloads the file to
 * fill its own list.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.content.Context;
import android.util.SparseArray;

import com.obrabex.apps.guimiquan.mine.infoEdit.job.JobEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJobInfoUtil {
    private List<JobEntity> jobList = new ArrayList<JobEntity>();
    private static SparseArray<String> jobMap = new SparseArray<String>();
    private Context context;

    public GetJobInfoUtil(Context context) {
        this.context = context;
    }

    public String getJob(int jobId) {
        try {
            // Id 0 returns an empty string before any loading is attempted.
            if (jobId == 0)
                return "";

            if (jobMap.size() == 0) {
                getJobMapAndList();
            }

            String job = jobMap.get(jobId);

            // Ids absent from the parsed data fall back to a fixed label instead of null.
            if (job == null) {
                job = "其他";
            }

            return job;
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Returns null when no entry has the id. The list is only filled by this instance's load,
     * which runs when this instance's list is empty.
     */
    public JobEntity getJobEntity(int jobId) {
        try {
            if (jobList.isEmpty()) {
                getJobMapAndList();
            }

            for (JobEntity jobEntity : jobList) {
                if (jobEntity.getId() == jobId) {
                    return jobEntity;
                }
            }

            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Returns the field itself rather than a copy; if loading failed, the list is returned empty.
     */
    public List<JobEntity> getJobList() {
        try {
            if (jobList.isEmpty()) {
                getJobMapAndList();
            }
        } catch (NullPointerException e) {
        }

        return jobList;
    }

    private void getJobMapAndList() {
        if (jobMap == null)
            jobMap = new SparseArray<String>();

        if (jobList == null)
            jobList = new ArrayList<JobEntity>();

        StringBuffer sb = getData();

        if (sb == null)
            return;

        String jobString = sb.toString();

        try {
            JSONObject jsonObject = new JSONObject(jobString);

            // The asset must be a JSON object whose "job" key holds an array; on a JSONException,
            // entries parsed before the bad one stay in the map and list.
            JSONArray jsonArray = jsonObject.getJSONArray("job");
            int id = 0;
            String name = "";
            String tagTxt = "";
            int tagColor = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject nativeJson = jsonArray.getJSONObject(i);
                // Missing fields take the opt defaults, 0 for ints and an empty string for text,
                // so an entry without an id is stored under id 0.
                id = nativeJson.optInt("id");
                name = nativeJson.optString("name");
                tagTxt = nativeJson.optString("tagTxt");
                tagColor = nativeJson.optInt("tagColor");

                jobMap.put(id, name);
                jobList.add(new JobEntity(id, name, tagTxt, tagColor));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private StringBuffer getData() {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        StringBuffer sb = new StringBuffer();
        try {
            // Reads the asset in 1024-char chunks until read returns -1; any failure, such as a
            // missing file, returns null so the caller skips parsing.
            inputReader = new InputStreamReader(context.getResources().getAssets().open("job.json"));
            bufReader = new BufferedReader(inputReader);
            char[] buffer = new char[1024];
            int length = 0;
            while ((length = bufReader.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }
            return sb;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
