/*
 * Lets the user pick group members to mention. On creation it posts {"groupId": id} to the gateway
 * and parses the reply, a JSON array of {id, name} objects, into PersonDetail; if the request
 * fails, the screen just closes. Row 0 is an "all members" entry and each member follows it, so
 * row i+1 shows members[i]. Confirm returns RESULT_OK with either at_all, when row 0 is checked,
 * or the checked members under reply_contact_result.
 */
package com.galvonex.group.at;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;
import com.tellhow.yzj.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 群成员：第一行为所有人（at_all），其余勾选后返回 reply_contact_result
 */
public class AtMemberActivity extends Activity {

    /**
     * Holds the members in display order, one position behind the list rows because row 0 is the
     * all-members entry.
     */
    private final ArrayList<PersonDetail> members = new ArrayList<>();
    private ListView list;

    /**
     * The caller gets the result in onActivityResult under its requestCode.
     */
    public static void startForResult(Activity activity, String groupId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AtMemberActivity.class).putExtra("groupId", groupId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_select);
        list = findViewById(R.id.select_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.select_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = list.getCheckedItemPositions();
                Intent data = new Intent();
                // Row 0 takes precedence: when it is checked, single-member checks are ignored and
                // only at_all is sent.
                if (checked.get(0)) {
                    data.putExtra("at_all", true);
                } else {
                    ArrayList<PersonDetail> selected = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        // With members [A, B] and rows 1 and 2 checked, i=0 reads row 1 and i=1
                        // reads row 2, which returns [A, B].
                        if (checked.get(i + 1)) {
                            selected.add(members.get(i));
                        }
                    }
                    // Sent as a serializable extra, since PersonDetail is Serializable; the list
                    // is empty when nothing is checked.
                    data.putExtra("reply_contact_result", selected);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        final String groupId = getIntent().getStringExtra("groupId");
        // The request goes out as soon as the screen is created, and the list stays empty until it
        // answers.
        NetManager.getInstance().sendAsync(new PureJSONRequest<List<PersonDetail>>(UrlUtils.buildUrl("gateway/group/members"),
                new Response.Listener<List<PersonDetail>>() {
                    @Override
                    protected void onSuccess(List<PersonDetail> result) {
                        members.addAll(result);
                        List<String> names = new ArrayList<>();
                        // Added first so it sits at position 0, which is the position confirm
                        // checks.
                        names.add(getString(R.string.at_all_members));
                        for (PersonDetail member : members) {
                            names.add(member.name);
                        }
                        list.setAdapter(new ArrayAdapter<>(AtMemberActivity.this, android.R.layout.simple_list_item_multiple_choice, names));
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        // Closing without setResult gives the caller RESULT_CANCELED.
                        finish();
                    }
                }) {
            @Override
            public String getPureJSON() throws JSONException {
                // Group "g1" gives the body {"groupId":"g1"}.
                return new JSONObject().put("groupId", groupId).toString();
            }

            @Override
            protected List<PersonDetail> parse(String jsonStr) throws ParseException {
                try {
                    JSONArray array = new JSONArray(jsonStr);
                    List<PersonDetail> result = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        PersonDetail person = new PersonDetail();
                        // getString throws when id or name is missing, so a single bad entry fails
                        // the whole parse.
                        person.id = array.getJSONObject(i).getString("id");
                        person.name = array.getJSONObject(i).getString("name");
                        result.add(person);
                    }
                    return result;
                } catch (JSONException e) {
                    // Wrapped in the SDK's ParseException, the only checked exception parse
                    // declares.
                    throw new ParseException(e);
                }
            }
        });
    }
}
