/*
 * Provides a single trajectory module to the module SDK and wires it to the host app's lifecycle
 * and user state. When the application is created, the module stores the context, registers
 * activity callbacks, registers a local broadcast receiver and network-state listening, and marks
 * the start in prefs. A user-state observer handles two codes: on state 136 it saves the runtime
 * user agent, clears the logout flag and asks the server whether this person has signed today; on
 * state 153 it sets the logout flag, stops the location service and unregisters network listening.
 * A successful sign reply starts the location service, but only if the logout flag is still clear
 * and the service is not already running.
 */
package com.galvonex.yzj_trajectory.yzj;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.AppContextHolder;
import com.galvonex.module.sdk.Module;
import com.galvonex.module.sdk.observer.UserStateObserver;
import com.galvonex.module.sdk.data.UserWrapper;
import com.galvonex.module.sdk.factory.IModuleProvider;
import com.galvonex.module.sdk.factory.ModuleFactory;
import com.galvonex.yzj_trajectory.net.ResultBean;
import com.galvonex.yzj_trajectory.net.RetrofitClient;
import com.galvonex.yzj_trajectory.service.SignSuccessReceiver;
import com.galvonex.yzj_trajectory.utils.DateUtils;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.NetUtils;
import com.galvonex.yzj_trajectory.utils.ServiceUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryPrefs;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TrajectoryModuleProvider implements IModuleProvider {

    /**
     * Assigned only in onCreate and then read by the observer, the network reply and both
     * broadcast methods, so those all depend on onCreate having run first.
     */
    private Context mContext;
    /**
     * A new receiver is created on each registration; unregisterBroadcast removes whichever
     * instance is stored here at that moment.
     */
    private SignSuccessReceiver mSignSuccessReceiver;

    private Module generateModule(String name) {
        Module module = new Module(name) {
            @Override
            public void onCreate(@NonNull Application application) {
                mContext = application;
                application.registerActivityLifecycleCallbacks(new MyActivityCallbacks());
                // Must follow the mContext assignment, because registerBroadcast passes mContext
                // to LocalBroadcastManager.
                registerBroadcast();
                LogUtils.getInstance().d("从application启动");
                //注册网络状态监听
                NetUtils.getInstance().registerNetState(mContext);
                TrajectoryPrefs.setStart(true);
            }

            @Override
            public void onDestroy() {
                unregisterBroadcast();
            }
        };

        module.addUserStateObserver(new UserStateObserver<UserWrapper>() {
            @Override
            public void onChanged(@NonNull String moduleName, @Nullable UserWrapper userWrapper) {
                // A null wrapper is ignored, and so is any state other than the two handled codes.
                if (userWrapper != null) {
                    switch (userWrapper.getState()) {
                        //登录
                        case 136:
                            LogUtils.getInstance().d("从yzjModule通知了用户登录");
                            // The runtime service supplies both the user agent stored below and
                            // the oid that is sent as the person id in the sign query.
                            IRuntimeService service = (IRuntimeService) AppContextHolder.getInstance().getService("runtime");
                            TrajectoryPrefs.setUserAgent(service.userAgent());
                            // Clearing the flag before the request lets the reply start the
                            // service; if state 153 arrives while the request is in flight, the
                            // flag is set again and the reply does nothing.
                            TrajectoryProperties.setLogOut(false);

                            getHasSign(service.oid());
                            break;
                        //退出
                        case 153:
                            LogUtils.getInstance().d("从yzjModule通知了用户退出");
                            // Setting the flag before stopping the service stops a pending sign
                            // reply, which arrives later on the main thread, from starting the
                            // service again.
                            TrajectoryProperties.setLogOut(true);
                            //已经退出，关闭服务
                            TrajectoryManager.getInstance().stopLocationService(mContext);
                            //注销网络监听广播
                            NetUtils.getInstance().unRegisterNetState(mContext);
                            break;
                    }
                }
            }
        });

        return module;
    }

    /**
     * The subscription result is discarded, so a request cannot be cancelled; the logout flag
     * check inside the reply is what guards against a late start. The query is sent with today's
     * date string, runs on the io scheduler and delivers its result on the main thread.
     */
    @SuppressLint("CheckResult")
    private void getHasSign(String personId) {
        RetrofitClient.getInstance().initRetrofit()
                .getHasSign(personId, DateUtils.getCurrentDateString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean>() {
                    @Override
                    public void accept(ResultBean resultBean) throws Exception {
                        LogUtils.getInstance().d("获取是否签到结果：" + resultBean);
                        //已经登出了就不需要开启服务
                        if (TrajectoryProperties.getLogout()) {
                            LogUtils.getInstance().d("账号已经退出，不需要开启轨迹定位");
                        } else {
                            // Only a successful result records the login action and tries to start
                            // the service; any other result is just logged.
                            if (resultBean.isSuccess()) {
                                TrajectoryProperties.setDoLoginAction();
                                needWakeUpService(mContext);
                            } else {
                                LogUtils.getInstance().d("获取是否签到结果：" + resultBean.toString());
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Request errors are only logged, and nothing retries, so the service
                        // stays off until the next login triggers a new check.
                        LogUtils.getInstance().d("获取是否签到结果：" + e.getMessage());
                    }
                });
    }

    //先判断服务是否存活，没有的话启动服务
    private void needWakeUpService(Context context) {
        // A start is requested only when the check reports no running service, so repeated logins
        // do not start it twice.
        boolean alive = ServiceUtils.checkService(context);
        if (!alive) {
            LogUtils.getInstance().d("唤醒服务");
            TrajectoryManager.getInstance().startLocationService(context);
        }
    }

    //注册广播
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        mSignSuccessReceiver = new SignSuccessReceiver();
        filter.addAction("com.melvenix.android.util.ActivityIntentTools.KICK_LOGOUT");
        filter.addAction("com.melvenix.client.action.ACTION_DAILY_ATTEND_COMPLETED");
        // Because the receiver is registered through LocalBroadcastManager, it gets only
        // broadcasts sent through that manager in this process, for either of the two actions.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mSignSuccessReceiver, filter);
    }

    //注销广播
    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mSignSuccessReceiver);
    }

    @Override
    public List<Module> manifestOf() {
        List<Module> modules = new ArrayList<>();
        // The manifest always holds exactly one module, built through the factory that of()
        // returns.
        modules.add(of().create("tellhow_trajectory"));
        return modules;
    }

    public ModuleFactory of() {
        // Each call returns a new factory, and each create builds a new Module with its own
        // observer; all of them share this provider's context and receiver fields.
        return new ModuleFactory() {
            @Override
            public Module create(@NonNull String name) {
                return generateModule(name);
            }
        };
    }
}
