/*
 * Builds a request for business application templates and parses the server's reply into a list.
 * The constructor fixes the endpoint with the given eid appended as the ticket query value,
 * getPureJSON supplies a body naming the two form types to fetch, and parse turns the returned
 * JSON array into SABizTemplate objects one element at a time.
 */
package com.galvonex.attendance.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.attendance.data.SABizTemplate;
import com.galvonex.attendance.util.GsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 获取业务申请模板
public class SABizTemplateRequest extends PureJSONRequest<List<SABizTemplate>> {

    public SABizTemplateRequest(Response.Listener<List<SABizTemplate>> listener, String eid) {
        super(UrlUtils.getFullUrl("/gateway/smartatt-core/mobile/statistics/getCloudFlowTemplates?ticket=" + eid), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // The body sent is {"formTypes":["TRAVEL","GO_OUT"]}, built fresh on each call.
        JSONObject json = getFormTypesJson();
        return json.toString();
    }

    @Override
    protected List<SABizTemplate> parse(String body) throws ParseException {
        try {
            List<SABizTemplate> templates = null;
            // A null or empty body and an empty array both return null rather than an empty list,
            // so callers must handle null.
            if (!TextUtils.isEmpty(body)) {
                JSONArray array = new JSONArray(body);
                if (array.length() > 0) {
                    templates = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject formObj = array.optJSONObject(i);
                        // Elements that are not objects are skipped, and templates that Gson maps
                        // to null are dropped, so the list can be shorter than the array.
                        if (formObj != null) {
                            SABizTemplate template = GsonUtils.getGson().fromJson(formObj.toString(), SABizTemplate.class);
                            if (template != null) {
                                templates.add(template);
                            }
                        }
                    }
                }
            }

            return templates;
        } catch (Exception e) {
            // Any failure, including malformed JSON or a Gson mapping error, is rethrown as
            // ParseException wrapping the cause.
            throw new ParseException(e);
        }
    }

    private static JSONObject getFormTypesJson() {
        JSONObject formJson = new JSONObject();
        List<String> types = new ArrayList<>();
        types.add("TRAVEL"); //出差
        types.add("GO_OUT");//外出
        JSONArray jsonArray = new JSONArray(types);
        try {
            formJson.put("formTypes", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formJson;
    }
}
