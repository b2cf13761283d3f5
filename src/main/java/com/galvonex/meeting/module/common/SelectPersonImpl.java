/*
 * Opens the app's person pickers through the router and hands the chosen people back to a
 * SelectCallback. Group member selection receives its result directly from the route's data
 * callback. The contact picker path instead reads the result from the shared DataHolder singleton
 * once the route returns, then clears it. selectPersons is the contact picker with no practical
 * cap on how many people may be chosen.
 */
package com.galvonex.meeting.module.common;

import android.content.Context;
import android.os.Bundle;

import com.melvenix.android.util.DataHolder;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.RouteDataCallback;
import com.galvonex.framework.router.RouteResultListener;
import com.galvonex.meeting.common.select.ISelectPerson;

import java.util.List;

public class SelectPersonImpl implements ISelectPerson {
    private Context context;

    public SelectPersonImpl(Context context) {
        this.context = context;
    }

    /**
     * The contact picker leaves its result in DataHolder, so this reads it once the route reports
     * back, whatever the success flag or returnData say, and always calls onSuccess.
     */
    private void openSelectRouter(String url, Bundle bundle, final SelectCallback selectCallback) {
        RouteBuilder.create(context, url).extras(bundle).navigate(new RouteResultListener() {
            @Override
            public void onRouteResult(boolean success, Object returnData) {
                // Unchecked cast: whatever DataHolder holds is treated as a list of PersonDetail.
                // Clearing it right after keeps a later selection from seeing this result.
                List<PersonDetail> list = (List<PersonDetail>) DataHolder.getInstance().getData();
                DataHolder.getInstance().clear();
                selectCallback.onSuccess(list);
            }
        });
    }


    @Override
    public void selectGroupMembers(String groupId, int maxCount, boolean showSelectAll, final SelectCallback selectCallback) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putInt("maxSelectCount", maxCount);
        bundle.putBoolean("showSelectAll", showSelectAll);
        RouteBuilder.create(context, "cloudhub://group_person/select/data/back").extras(bundle).navigateForData(new RouteDataCallback<List<PersonDetail>>() {
            @Override
            public void onRouteStart(Object data) {

            }

            @Override
            public void onRouteSuccess(boolean success, List<PersonDetail> persons) {
                // When success is false the callback is never invoked, so the caller gets no
                // notification at all.
                if (success) {
                    selectCallback.onSuccess(persons);
                }
            }
        });


    }

    @Override
    public void selectPersons(List<String> selectedList, SelectCallback selectCallback) {
        // Integer.MAX_VALUE as the limit leaves the selection effectively unlimited.
        selectWhitelistPersons(selectedList, Integer.MAX_VALUE, selectCallback);
    }


    @Override
    public void selectWhitelistPersons(List<String> selectedList, int maxCount, SelectCallback selectCallback) {
        Bundle bundle = new Bundle();
        PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
        // The caller's selectedList is handed to setWhiteWbUserId as is.
        personContactUIInfo.setWhiteWbUserId(selectedList);
        personContactUIInfo.setShowHeaderCompanyRoleTags(false);
        personContactUIInfo.setShowOrganizationView(true);
        personContactUIInfo.setShowGroupView(true);
        personContactUIInfo.setShowExtraFriendView(true);
        personContactUIInfo.setFilterEmptyHeaderView(true);
        personContactUIInfo.setShowSelectAll(true);
        personContactUIInfo.setMaxSelect(maxCount);
        // The whole picker configuration travels as one Serializable extra under this key.
        bundle.putSerializable("intent_personcontact_select_personcontactuiinfo", personContactUIInfo);
        bundle.putBoolean("intent_extra_extfriend", true);
        openSelectRouter("cloudhub://person/select/data/back", bundle, selectCallback);
    }
}
