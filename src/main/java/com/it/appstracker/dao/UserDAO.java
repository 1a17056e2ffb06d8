/*
 * Turns a server response string into a ResultDto. getResultDto reads the top-level status and
 * message, then parseResponse attaches a UserInfo that Gson maps from the user_info object when
 * the status is true. Input that is not a JSON object gives a status-false result carrying the raw
 * text, and a parsing exception gives null, which parseResponse passes straight through.
 */
package com.it.appstracker.dao;

import android.util.Log;

import com.google.gson.Gson;
import com.it.appstracker.dto.ResultDto;
import com.it.appstracker.dto.UserInfo;
import com.it.appstracker.utils.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserDAO implements AppConstants {
    private static final String TAG = UserDAO.class.getSimpleName();
    private static final String RESP_FORMAT = "json";

    private DaoListener mDaoListener;

    private ResultDto parseResponse(String response) {
        ResultDto resultDto = getResultDto(response);
        // Null and status-false results are returned untouched, as is a status-true reply without
        // a user_info object.
        if (resultDto != null && resultDto.getStatus()) {
            try {
                JSONObject mJSONObject = new JSONObject(response);
                Gson gson = new Gson();
                if (mJSONObject.optJSONObject("user_info") != null) {
                    UserInfo userInfo = gson.fromJson(mJSONObject.optJSONObject("user_info").toString(), UserInfo.class);
                    resultDto.setObject(userInfo);
                    Log.i(TAG, "===mJSONObject " + mJSONObject.optJSONObject("user_info").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultDto;
    }


    private ResultDto getResultDto(String response) {
        ResultDto resultDto = new ResultDto<>();
        try {
            // nextValue reveals the top-level type, so an array or a bare value falls into the
            // else branch instead of throwing.
            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                JSONObject mJSONObject = new JSONObject(response);
                resultDto.setMessage(mJSONObject.optString("message"));
                // optString and optBoolean fall back to an empty string and false when the keys
                // are missing, so a reply without status counts as failure.
                resultDto.setStatus(mJSONObject.optBoolean("status"));
            } else {
                resultDto.setStatus(false);
                resultDto.setMessage(UNEXPECTED_RESPONSE + "\nResponse : " + response);
                return resultDto;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDto.setStatus(false);
            resultDto.setMessage(PARSING_ERROR + "\n" + e.getMessage() + "\nResponse : " + response);
            return null;
        }
        return resultDto;
    }

}
