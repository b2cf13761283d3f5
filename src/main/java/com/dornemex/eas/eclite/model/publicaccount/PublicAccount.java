/*
 * Holds a public account read from a JSON object: its id, name, photo URL and photo id, and the
 * ids of its members. The photo fields are not declared here, so they are inherited from
 * HeaderController.Header. The static parse method is the only code shown that fills the fields.
 * The getters and isInMember only read what parse stored.
 */
package com.dornemex.eas.eclite.model.publicaccount;

import com.melvenix.android.util.PhotoUtils;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.json.JsonUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccount extends HeaderController.Header
{
    private static final long serialVersionUID = 1L;
    private String publicId;
    private List<String> memberIds;
    private String name;
    
    public List<String> getMemberIds()
    {
        return memberIds;
    }
    
    public boolean isInMember(String memberId)
    {
        // Relies on memberIds having been set by parse, which always creates the list. The check
        // uses String equality through List.contains.
        return memberIds.contains(memberId);
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getPhotoId()
    {
        return photoId;
    }
    
    public String getPhotoUrl()
    {
        return photoUrl;
    }
    
    public String getPublicId()
    {
        return publicId;
    }
    
    public static PublicAccount parse(JSONObject data) throws Exception
    {
        PublicAccount publicAccount = new PublicAccount();
        publicAccount.publicId = JsonUtils.getString(data, "publicId");
        publicAccount.name = JsonUtils.getString(data, "name");
        publicAccount.photoUrl = JsonUtils.getString(data, "photoUrl");
        publicAccount.photoId = JsonUtils.getString(data, "photoId");
        // Replaces the photoId read just above. It becomes empty when photoUrl is null or empty,
        // and otherwise is derived from the URL by PhotoUtils.getPhotoIdByUrl.
        publicAccount.photoId =
            StringUtils.isNullOrEmpty(publicAccount.photoUrl) ? "" : PhotoUtils.getPhotoIdByUrl(publicAccount.photoUrl);
        // Unlike the string fields, memberIds is read with getJSONArray, which throws
        // JSONException when the key is missing or not an array. That failure propagates out of
        // parse.
        JSONArray array = data.getJSONArray("memberIds");
        publicAccount.memberIds = new LinkedList<String>();
        int size = array.length();
        // Copies each element as a string, in array order. An empty array yields an empty list,
        // never null.
        for (int i = 0; i < size; i++)
        {
            publicAccount.memberIds.add(array.getString(i));
        }
        return publicAccount;
    }
    
}
