package com.galvonex.todonoticenew.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.todonoticenew.tag.Tag;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps (tags) that the user's to-do items of one type come from.
 */
public class TodoNoticeTagRequest extends PureJSONRequest<TodoNoticeTagResult> {
    /**
     * Defaults to 0 when setTodoType is not called.
     */
    private int todoType;

    public TodoNoticeTagRequest() {
        super(UrlUtils.getFullUrl("openapi/client/v1/newtodo/mobile/todoTags"), null);
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().put("todoType", todoType).toString();
    }

    @Override
    protected TodoNoticeTagResult parse(String jsonStr) throws ParseException {
        try {
            JSONObject json = new JSONObject(jsonStr);
            TodoNoticeTagResult result = new TodoNoticeTagResult();
            // The type is taken from the reply, not copied from the request.
            result.setTodoType(json.optInt("todoType"));
            List<Tag> tags = Tag.parseTags(json.optJSONArray("tags"));
            // If parseTags returns null, an empty list is stored, so getTagList never returns null
            // after a parse.
            result.tagList = tags == null ? new ArrayList<Tag>() : tags;
            return result;
        } catch (JSONException | NullPointerException e) {
            throw new ParseException(e);
        }
    }
}
