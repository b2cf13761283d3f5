/*
 * Turns an incoming scheme link into a meeting-creation flow. The link's type query parameter
 * picks the audio, live or video creator, which runs with this activity as host and closes it when
 * done. The activity closes at once when the intent has no data URI or the type is not recognised.
 * A tap on its root view also closes it.
 */
package com.galvonex.meeting.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.tellhow.yzj.R;
import com.galvonex.meeting.audio.unify.AudioCreateMeetingImpl;
import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.galvonex.meeting.live.unify.LiveCreateMeetingImpl;
import com.galvonex.meeting.video.unify.VideoCreateMeetingImpl;

public class MeetingSchemeActivity extends MelveNixFragmentActivity {
    public static void start(Context context, Intent schemeIntent) {
        // Copying the scheme intent keeps its data URI and extras, which onCreate reads; only the
        // target class is replaced.
        Intent intent = new Intent(schemeIntent);
        intent.setClass(context, MeetingSchemeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_meeting_scheme);
        findViewById(R.id.act_meeting_scheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        // A missing or empty type falls back to "1", so a link without a type creates an audio
        // meeting.
        String type = uri.getQueryParameter("type");
        if (TextUtils.isEmpty(type)) {
            type = "1";
        }

        AbsCreateMeetingImpl createMeeting = null;
        // Example: type=2 builds the live creator. type=4 matches no case and leaves createMeeting
        // null, so the activity finishes below.
        switch (type) {
            case "1": {
                createMeeting = new AudioCreateMeetingImpl();
                break;
            }
            case "2": {
                createMeeting = new LiveCreateMeetingImpl();
                break;
            }
            case "3": {
                createMeeting = new VideoCreateMeetingImpl();
                break;
            }
        }

        if (createMeeting == null) {
            finish();

        } else {
            // The creator calls back when its flow ends, and the activity finishes at that point.
            createMeeting.setCreateCallback(new AbsCreateMeetingImpl.CreateCallback() {
                @Override
                public void onCreateFinished() {
                    finish();
                }
            });
            createMeeting.start(this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
