/*
 * Runs as an Android service that owns the session with the alarm server. It sends HTTP queries
 * through one HttpComponent, and the query classes report back through its public on... callbacks.
 * A session goes through the kernel list (onGetPult), then login (onAuthorization, which may
 * request client init), then car choice (onCar, setCar). After that, start() takes the wake lock
 * and opens the repeating ajax query while the service runs in the foreground. Alert updates,
 * descriptions, parameters and history are merged into the shared Data alert map, written through
 * AlertDAO and announced by broadcasts. When the app is visible a result goes out as a broadcast;
 * otherwise it becomes a notification that reopens First on a chosen fragment.
 */
package com.quanovik.gbr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.quanovik.gbr.activity.First;
import com.quanovik.gbr.activity.fragment.first.ErrorFragment;
import com.quanovik.gbr.activity.fragment.alert.MapFragment;
import com.quanovik.gbr.data.Data;
import com.quanovik.gbr.db.AlertDAO;
import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.Car;
import com.quanovik.gbr.entity.DescriptionAlert;
import com.quanovik.gbr.entity.HistoryAlert;
import com.quanovik.gbr.entity.Kernel;
import com.quanovik.gbr.entity.location.StatusAlert;
import com.quanovik.gbr.entity.location.TrackerManager;
import com.quanovik.gbr.http.component.HttpComponent;
import com.quanovik.gbr.http.component.HttpConnect;
import com.quanovik.gbr.http.component.HttpQuery;
import com.quanovik.gbr.http.query.HttpQueryAjax;
import com.quanovik.gbr.http.query.HttpQueryGetAlertDescription;
import com.quanovik.gbr.http.query.HttpQueryGetCarInfo;
import com.quanovik.gbr.http.query.HttpQueryGetPult;
import com.quanovik.gbr.http.query.HttpQueryLogin;
import com.quanovik.gbr.http.query.HttpQuerytInitClient;
import com.quanovik.gbr.notification.NotificationUtil;
import com.quanovik.gbr.other.TimerGZArrived;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.yandex.yandexmapkit.MapView;

public class CommandService extends Service {
    /**
     * Values of the "type" intent extra read by onStartCommand; TYPE_NOTIFICATION_DELETE has no
     * case there, so such an intent does nothing in that method.
     */
    public final static int TYPE_NOTIFICATION_DELETE = 1;
    public final static int TYPE_LOGIN = 2;
    public final static int TYPE_GET_LIST_KERNEL = 3;

    /**
     * Set in onCreate and cleared in onDestroy; volatile so threads calling getService see the
     * current instance, or null once it is destroyed.
     */
    private static volatile CommandService service;
    private AtomicBoolean authorized; // true - пользователь авторизован
    private AtomicBoolean inicLoad; // true - первоначальная загрузка списка тревог выполнена
    private AtomicBoolean connected; // true - установлено соединение с сервером
    /**
     * Written by the connectivity receiver on each network change and read through isInternet.
     */
    private boolean internetConnection;
    private HttpComponent http;
    private NotificationUtil manager;
    /**
     * Handle of the running ajax query; null means none is running, which lets startAjax and
     * stopAjax avoid starting it twice or stopping nothing.
     */
    private HttpConnect ajax;
    /**
     * Built lazily by getMapView and then reused.
     */
    private MapView mapView;

    private PowerManager.WakeLock power; //блокировщик выключения процессора и телефона
    private BroadcastReceiver inetBr;

    private Data data;
    private TimerGZArrived timerArrivedGZ;
    private TrackerManager trackerManager;

    /**
     * Login, password and kernel id from the last TYPE_LOGIN intent, reused for background
     * re-login in onGetPult and onLogoutFromServer; empty credentials make onGetPult notify
     * instead of re-logging in.
     */
    private String login = "";
    private String password = "";
    private int idKernel = -1;
    /**
     * Last non-empty kernel list from onGetPult, attached to login-form broadcasts and
     * notifications; null until the first successful list.
     */
    private ArrayList<Kernel> listKernel = null;

    @Override
    public void onCreate() {
        super.onCreate();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is acquired only in
        // start() and released in stop() or onDestroy.
        power = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "POWER");
        // start may run again before stop, as on a re-login; one release must still free the lock.
        power.setReferenceCounted(false);

        service = this;
        manager = new NotificationUtil(getApp());
        data = new Data();
        authorized = new AtomicBoolean();
        connected = new AtomicBoolean();
        // Stays false until the first updateAlertList call completes, which then sends
        // LOAD_SUCCESSFUL once.
        inicLoad = new AtomicBoolean(false);

        // The HTTP client must exist before any executeHttpQuery call, including the ones
        // onStartCommand makes.
        updateHttpClient();
        createInetReciver();
        // Reads connectivity once now; afterwards the receiver registered just above keeps it
        // current.
        internetConnection = Lib.isInternetConnection(this);
        timerArrivedGZ = new TimerGZArrived(getApp());

        Settings settings = getApp().getSettings();
        // Built from settings plus the device IMEI; updateTrackerManager later pushes changed
        // settings into this same instance.
        trackerManager = new TrackerManager(this, settings.isTrackerUse(), settings.getTrackerHost(), settings.getTrackerPort(), settings.getTrackerSecurityKey(),
                settings.getTrackerParametrTime(), settings.getTrackerParametrPath(), settings.getTrackerParametrAngle(), Lib.getIMEI(this));
        trackerManager.setWriteLog(settings.isTrackerWriteLog());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against a null intent; an intent with a missing or unknown type is ignored.
        if (intent != null) {
            switch (intent.getIntExtra("type", -1)) {
                case TYPE_LOGIN:
                    login = intent.getStringExtra("login");
                    password = intent.getStringExtra("password");
                    // idKernel falls back to 0 when the extra is absent.
                    idKernel = intent.getIntExtra("idKernel", 0);
                    executeHttpQuery(new HttpQueryLogin(login, password, idKernel));
                    break;
                case TYPE_GET_LIST_KERNEL:
                    executeHttpQuery(new HttpQueryGetPult(getApp()));
                    break;
            }
        }
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reaches the instance through getService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After these fields are cleared, getService returns null, so callers must check it before
        // use.
        http.shutdown();
        http = null;
        manager = null;
        data = null;
        unregisterReceiver(inetBr);
        service = null;
        timerArrivedGZ = null;
        // Checked because releasing a wake lock that is not held throws.
        if (power.isHeld()) {
            power.release();
        }
    }

    private void createInetReciver() {
        inetBr = new BroadcastReceiver() {
            // Re-reads connectivity on every CONNECTIVITY_ACTION broadcast; the receiver stays
            // registered until onDestroy.
            public void onReceive(Context context, Intent intent) {
                internetConnection = Lib.isInternetConnection(CommandService.this);
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(inetBr, intentFilter);
    }

    /**
     * Shuts down any existing client before building a new one for the host currently in settings,
     * so later queries go to that host.
     */
    public void updateHttpClient() {
        if (http != null) {
            http.shutdown();
        }
        http = new HttpComponent(getApp(), getApp().getSettings().getHost());
    }

    /**
     * Returns the connection handle from runQuery; startAjax keeps it so the ajax query can be
     * stopped later.
     */
    public HttpConnect executeHttpQuery(HttpQuery query) {
        return http.runQuery(query);
    }

    /**
     * Wake lock first, then the ajax query; startAjax does nothing if the query is already
     * running.
     */
    public void start() {
        power.acquire();
        startAjax();
    }

    /**
     * Releases the wake lock, clears the notification, leaves the foreground state and stops ajax;
     * the authorized and connected flags are left unchanged.
     */
    public void stop() {
        if (power.isHeld()) {
            power.release();
        }
        manager.cancelNotification();
        stopForeground(true);
        stopAjax();
    }

    /**
     * Detaches the tracker from the car, then runs stop(), then stopSelf(), which leads to
     * onDestroy.
     */
    public void destroy() {
        trackerManager.setIdTracker(null);
        stop();
        stopSelf();
    }

    public void stopAjax() {
        if (ajax != null) {
            ajax.stop();
            ajax = null;
        }
    }

    /**
     * The interval passed is the repeat-count setting times 1000; for example, a setting of 5
     * gives 5000.
     */
    public void startAjax() {
        if (ajax == null) {
            ajax = executeHttpQuery(new HttpQueryAjax(getApp().getSettings().getRepeatCount() * 1000));
        }
    }

    /**
     * result 0 means the kernel list could not be obtained and typeError selects the reason;
     * result 1 means success; any other result is ignored.
     */
    public void onGetPult(int result, int typeError, ArrayList<Kernel> listKernel) {
        switch (result) {
            case 0: // Получить пульт не удалось
                String typeErrorMsg = "";
                // A typeError not listed below, such as 1, leaves error type 0 and an empty
                // notification text.
                int typeErrorAtFragment = 0;

                switch (typeError) {
                    case 0: // Устройство не зарегистрировано
                        typeErrorAtFragment = ErrorFragment.ERROR_TYPE_DEVICE_NOT_REGISTERED_ON_SERVER;
                        typeErrorMsg = getString(R.string.notification_fail_device_not_registered);
                        break;
                    case 2: // Недостаточная версия мобильного приложения
                        typeErrorAtFragment = ErrorFragment.ERROR_TYPE_FAIL_VERSION_CLIENT;
                        typeErrorMsg = getString(R.string.notification_fail_version_client);
                        break;
                    case 3: // Недостаточная версия сервера МПОВэб
                        typeErrorAtFragment = ErrorFragment.ERROR_TYPE_FAIL_VERSION_SERVER;
                        typeErrorMsg = getString(R.string.notification_fail_version_server);
                        break;
                }
                stop();
                // A visible app gets a broadcast for the error screen; otherwise a notification
                // opens First on fragment 3 with the same error type.
                if (getApp().isVisibleApp()) {
                    sendBroadcast(Lib.getIntentType(Const.CONNECTION_ERROR)
                            .putExtra("type_error", typeErrorAtFragment));
                } else {
                    getManagerNotification().showMainNotification(typeErrorMsg,
                            new Intent(this, First.class).putExtra("fragment", 3).putExtra("type_error", typeErrorAtFragment),
                            Sound.CONNECT_TO_SERVER);
                }
                break;
            case 1: // Получить пульт удалось
                // An empty list is handled as an error: the session stops and the not-registered
                // error is reported.
                if (listKernel.isEmpty()) {
                    // Для данного устройства не обнаружено ядер МПОВэб
                    stop();
                    if (getApp().isVisibleApp()) {
                        sendBroadcast(Lib.getIntentType(Const.CONNECTION_ERROR)
                                .putExtra("type_error", ErrorFragment.ERROR_TYPE_NOT_KERNEL_REGISTERED_ON_SERVER));
                    } else {
                        getManagerNotification().showMainNotification(getString(R.string.notification_fail_not_kernel_registered),
                                new Intent(this, First.class).putExtra("fragment", 3).putExtra("type_error", ErrorFragment.ERROR_TYPE_NOT_KERNEL_REGISTERED_ON_SERVER),
                                Sound.CONNECT_TO_SERVER);
                    }
                    break;
                }
                // The list is kept for later login-form intents before it is shown or used.
                this.listKernel = listKernel;
                if (getApp().isVisibleApp()) {
                    sendBroadcast(Lib.getIntentType(Const.SHOW_LOGIN_FORM).putParcelableArrayListExtra("listKernel", this.listKernel));
                } else {
                    // In the background, the saved idKernel is searched for in the new list. Only
                    // if that kernel is still offered and a login and password are stored does it
                    // log in again silently; otherwise a notification opens the login form on
                    // fragment 2.
                    Kernel kernel = null;
                    for (Kernel kernelBuf : this.listKernel) {
                        if (idKernel == kernelBuf.getId()) {
                            kernel = kernelBuf;
                            break;
                        }
                    }
                    if (kernel != null && !login.isEmpty() && !password.isEmpty()) {
                        // фоновое переподключение
                        executeHttpQuery(new HttpQueryLogin(login, password, idKernel, 5));
                    } else {
                        getManagerNotification().showMainNotification(getString(R.string.notification_user_authorization),
                                new Intent(this, First.class).putExtra("fragment", 2).putParcelableArrayListExtra("listKernel", listKernel),
                                Sound.CONNECT_TO_SERVER);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a failed connection for the kernel-list query; type_query tells the error screen
     * which query failed.
     */
    public void onGetPultError() {
        stop();
        if (getApp().isVisibleApp()) {
            sendBroadcast(Lib.getIntentType(Const.CONNECTION_ERROR)
                    .putExtra("type_query", ErrorFragment.TYPE_QUERY_GET_PULT)
                    .putExtra("type_error", ErrorFragment.ERROR_TYPE_FAIL_CONNECT));
        } else {
            getManagerNotification().showMainNotification(
                    getString(R.string.notification_fail_connect),
                    new Intent(this, First.class).putExtra("fragment", 3)
                            .putExtra("type_query", ErrorFragment.TYPE_QUERY_GET_PULT).putExtra("type_error", ErrorFragment.ERROR_TYPE_FAIL_CONNECT),
                    Sound.CONNECT_TO_SERVER
            );
        }
    }

    // Возвращает:
    // true - авторизация прошла
    // false - авторизация не прошла
    public boolean onAuthorization(int resultLogin, String msg, boolean send) {
        switch (resultLogin) {
            case 0: // авторизация не удалась
                if (send) {
                    stop();
                    if (getApp().isVisibleApp()) {
                        // The intent carries the login, password, kernel id and kernel list back
                        // to the form together with the server message.
                        sendBroadcast(getAuthDataIntent(Const.SHOW_LOGIN_FORM)
                                .putExtra("msg", msg));
                    } else {
                        getManagerNotification().showMainNotification(
                                getString(R.string.notification_fail_connect) + ": " + msg,
                                new Intent(this, First.class).putExtra("fragment", 2)
                                        .putParcelableArrayListExtra("listKernel", listKernel)
                                        .putExtra("msg", msg),
                                Sound.CONNECT_TO_SERVER
                        );
                    }
                }
                return false;
            case 1: // Нужно запустить загрузку данных с сервера
                executeHttpQuery(new HttpQuerytInitClient());
            default: // авторизация прошла
                return true;
        }
    }

    // Вернет в любом случае true.
    public boolean onAuthorizationError() {
        // Same reporting path as onGetPultError, but tagged TYPE_QUERY_AUTHORIZATION.
        stop();
        if (getApp().isVisibleApp()) {
            sendBroadcast(Lib.getIntentType(Const.CONNECTION_ERROR)
                    .putExtra("type_query", ErrorFragment.TYPE_QUERY_AUTHORIZATION)
                    .putExtra("type_error", ErrorFragment.ERROR_TYPE_FAIL_CONNECT));
        } else {
            getManagerNotification().showMainNotification(
                    getString(R.string.notification_fail_connect),
                    new Intent(this, First.class).putExtra("fragment", 3)
                            .putExtra("type_query", ErrorFragment.TYPE_QUERY_AUTHORIZATION).putExtra("type_error", ErrorFragment.ERROR_TYPE_FAIL_CONNECT),
                    Sound.CONNECT_TO_SERVER
            );
        }
        return true;
    }

    /**
     * Stores the flag before reading it back. The main notification makes a sound only when the
     * link is lost, and CONNECT_SERVER tells the screens to re-read isConnected.
     */
    public void onConnectToServer(boolean linkToServer) {
        setConnected(linkToServer);
        if (isConnected()) {// соединение установлено
            getManagerNotification().showMainNotification(getString(R.string.notification_internet_on), null, Sound.NOTHING);
        } else {// не удалось установить связь с сервером
            getManagerNotification().showMainNotification(getString(R.string.notification_internet_off), null, Sound.CONNECT_TO_SERVER);
        }
        sendBroadcast(Lib.getIntentType(Const.CONNECT_SERVER));
    }

    /**
     * When the app is visible, it broadcasts with the application action and then blocks the
     * calling thread for 1.5 s before resetting. Then it clears both flags, stops ajax and logs in
     * again with the saved credentials.
     */
    public void onLogoutFromServer() {
        if (getApp().isVisibleApp()) {
            sendBroadcast(Lib.getIntentType(Const.LOGOUT_SERVER, GbrApplication.ACTION_BROADCAST));
            try {
                TimeUnit.MILLISECONDS.sleep(1500);
            } catch (InterruptedException e) {
            }
        }
        this.setAuthorized(false);
        this.setConnected(false);

        stopAjax();
        executeHttpQuery(new HttpQueryLogin(login, password, idKernel, 5));
    }

    /**
     * setPackage limits the broadcast to this app's own package.
     */
    private Intent getAuthDataIntent(int type) {
        return Lib.getIntentType(type)
                .setPackage(getPackageName())
                .putExtra("login", login)
                .putExtra("password", password)
                .putExtra("idKernel", idKernel)
                .putParcelableArrayListExtra("listKernel", listKernel);
    }

    /**
     * Exactly one car is chosen at once. Any other count, including an empty set, goes to the
     * choice form as a sorted list, or to a notification that opens fragment 4.
     */
    public void onCar(Set<Car> listCar) {
        if (listCar.size() == 1) {
            setCar(listCar.iterator().next());
        } else {
            if (getApp().isVisibleApp()) {
                ArrayList<Car> list = new ArrayList<>(listCar);
                Lib.sort(list);
                sendBroadcast(Lib.getIntentType(Const.SHOW_FRAGMENT_CHOISE_CAR_FORM).putExtra("list_car", list));
            } else {
                getManagerNotification().showMainNotification(getString(R.string.fragment_action_user),
                        new Intent(this, First.class).putExtra("fragment", 4).putExtra("list_car", new ArrayList(listCar)),
                        Sound.CONNECT_TO_SERVER);
            }
        }
    }

    /**
     * Order matters: the car is stored and handed to the tracker by uid, and the service goes
     * foreground. The flags are set before start() opens ajax, and then the car info query is
     * sent.
     */
    public void setCar(Car car) {
        data.setCar(car);

        trackerManager.setIdTracker(car.getUid());
        // Sound is played only when the app is hidden.
        Sound sound = getApp().isVisibleApp() ? Sound.NOTHING : Sound.CONNECT_TO_SERVER;
        startForeground(NotificationUtil.ID_NOTIFICATION_FOREGROUND, manager.showForegroundNotification(getString(R.string.notification_internet_on), sound));
        if (getApp().isVisibleApp()) {
            sendBroadcast(Lib.getIntentType(Const.SHOW_MAIN_ACTIVITY));
        }

        setAuthorized(true);
        setConnected(true);
        start();
        executeHttpQuery(new HttpQueryGetCarInfo(car));
    }

    public void loadError() {
        sendBroadcast(Lib.getIntentType(Const.LOAD_ERROR));
    }

    /**
     * Joins items with ", "; for example, "12" then "15" gives "12, 15".
     */
    private void addMessage(StringBuilder str, String text) {
        if (str.length() != 0) {
            str.append(", ");
        }
        str.append(text);
    }

    /**
     * Two passes over maps keyed by idCust. First, alerts held locally but absent from the server
     * map are marked CANCEL, get a history entry and are reported together in one notification.
     * Second, server alerts are merged into known ones or added as new, with one notification for
     * the unaccepted new ones. Cancelled alerts stay in the map with CANCEL status.
     */
    public void updateAlertList(HashMap<Integer, Alert> alertList) {
        try {
            AlertDAO alertDAO = getApp().getAlertDAO();
            ConcurrentHashMap<Integer, Alert> alertListData = data.getAlertList();

            StringBuilder textMessage;
            int count;

            textMessage = new StringBuilder();
            count = 0;
            for (Alert oldAlert : alertListData.values()) {
                if (!alertList.containsKey(oldAlert.getIdCust()) && oldAlert.getStatus() != Alert.Status.CANCEL) { // у этой тревоги отменили ее выполнение
                    oldAlert.setStatus(Alert.Status.CANCEL);
                    ArrayList<HistoryAlert> historyList = new ArrayList<>();
                    historyList.add(new HistoryAlert(System.currentTimeMillis(), HistoryAlert.TYPE_HISTORY_CANCEL_GZ, "Отбой тревоги"));
                    HashMap<Integer, ArrayList<HistoryAlert>> mapHistory = new HashMap<>();
                    mapHistory.put(oldAlert.getIdCust(), historyList);
                    // Because the status is already CANCEL, onHistoryAlert skips its arrival check
                    // and only stores the entry and broadcasts.
                    onHistoryAlert(Const.HISTORY_ADD, mapHistory);

                    sendBroadcast(Lib.getIntentType(Const.UPDATE_ALERT).putExtra("idCust", oldAlert.getIdCust()));
                    addMessage(textMessage, String.valueOf(oldAlert.getCustNum()));
                    ++count;
                }
            }
            // The prefix depends on the count; for example, alerts 12 and 15 give the plural
            // prefix followed by "12, 15".
            if (count != 0) {
                if (count == 1) {
                    textMessage.insert(0, "Отбой тревоги: ");
                } else {
                    textMessage.insert(0, "Отбой по тревогам: ");
                }
                manager.showNotification(textMessage.toString(), true, Sound.CANCEL_ALERT);
            }

            textMessage = new StringBuilder();
            count = 0;
            for (Alert alert : alertList.values()) {
                if (alertListData.containsKey(alert.getIdCust())) { // такая тревога уже известна, необходимо обновить
                    Alert oldAlert = alertListData.get(alert.getIdCust());
                    // The broadcast goes out only when updateField reports a change, but the
                    // merged alert is written to the database every time.
                    if (oldAlert.updateField(alert)) { // рассылаем широковещательное сообщение и указываем ему Idcust
                        sendBroadcast(Lib.getIntentType(Const.UPDATE_ALERT).putExtra("idCust", oldAlert.getIdCust()));
                    }
                    alertDAO.writeAlert(oldAlert);
                } else { // новая тривога
                    // A stored record for the same alert lends its database id, so the row is
                    // reused instead of duplicated.
                    Alert alertBD = alertDAO.getAlert(alert);
                    if (alertBD != null) {
                        alert.setIdAlertDB(alertBD.getIdAlertDB());
                    }
                    // An already accepted new alert adds no notification text and is not written
                    // here.
                    if (alert.isAccept()) { // тревога уже принята
                        alert.setStatus(Alert.Status.ACCEPT);
                    } else {
                        alert.setStatus(Alert.Status.NEW);
                        addMessage(textMessage, String.valueOf(alert.getCustNum()) + " (" + alert.getAddress() + ")");
                        ++count;
                        if (alertBD == null) { // если такой тревоги не было, то только тогда пишем в базу данных
                            alertDAO.writeAlert(alert);
                        }
                    }
                    alertListData.put(alert.getIdCust(), alert);

                    sendBroadcast(Lib.getIntentType(Const.ADD_ALERT).putExtra("idCust", alert.getIdCust()));
                    // Each new alert triggers a description query, whose answer arrives in
                    // onDescriptionAlert.
                    executeHttpQuery(new HttpQueryGetAlertDescription(alert));
                }
            }
            if (count != 0) {
                if (count == 1) {
                    textMessage.insert(0, "Новая тревога: ");
                } else {
                    textMessage.insert(0, "Новые тревоги: ");
                }
                manager.showNotification(textMessage.toString(), true, Sound.NEW_ALERT);
            }
            // Tracker alert mode is recomputed after statuses change.
            updateStatusAlert();

            if (!isInicLoad()) {
                inicLoad.set(true);
                sendBroadcast(Lib.getIntentType(Const.LOAD_SUCCESSFUL));
            }
            alertDAO.close();
        } catch (Exception e) {
            Log.d("ttt", "updateAlertList...", e);
        }
    }

    /**
     * An unknown idCust is ignored. writeAlert returns the DAO, so it is closed in the same chain.
     */
    public void onDescriptionAlert(int idCust, String descriptionStr, String route) {
        Alert alert = data.getAlertList().get(idCust);
        if (alert != null) {
            DescriptionAlert description = alert.getDescription();
            description.setDescriptionAlert(descriptionStr);
            description.setRoute(route);
            sendBroadcast(Lib.getIntentType(Const.UPDATE_ALERT).putExtra("idCust", idCust));
            getApp().getAlertDAO().writeAlert(alert).close();
        }
    }

    /**
     * For each known alert, codes 780 and 750 both set the loop, 1 sets the name and other codes
     * are ignored. The broadcast and write happen even when no code matched, and unknown idCust
     * entries are skipped.
     */
    public void onParametrAlert(HashMap<Integer, HashMap<Integer, String>> paramAlerts) {
        AlertDAO alertDAO = getApp().getAlertDAO();
        HashMap<Integer, String> paramAlert;
        int idCust;
        for (Map.Entry<Integer, HashMap<Integer, String>> entrySet : paramAlerts.entrySet()) {
            idCust = entrySet.getKey();
            paramAlert = entrySet.getValue();
            Alert alert = data.getAlertList().get(idCust);
            if (alert != null) {
                int type;
                String paramValue;
                for (Map.Entry<Integer, String> entry : paramAlert.entrySet()) {
                    type = entry.getKey();
                    paramValue = entry.getValue();
                    switch (type) {
                        case 780:
                            alert.setLoop(paramValue);
                            break;
                        case 750:
                            alert.setLoop(paramValue);
                            break;
                        case 1:
                            alert.setName(paramValue);
                            break;
                    }
                }
                sendBroadcast(Lib.getIntentType(Const.UPDATE_ALERT)
                        .putExtra("idCust", idCust));
                alertDAO.writeAlert(alert);
            }
        }
        alertDAO.close();
    }

    /**
     * The database write for HISTORY_ADD and HISTORY_REPLACE happens before the in-memory list
     * changes. UPDATE_ALERT is broadcast even for an idCust not in the map. Any other type only
     * closes the DAO and refreshes tracker status.
     */
    public void onHistoryAlert(int type, HashMap<Integer, ArrayList<HistoryAlert>> historyAlertList) {
        AlertDAO alertDAO = getApp().getAlertDAO();
        switch (type) {
            case Const.HISTORY_ADD: {
                int idCust;
                ArrayList<HistoryAlert> historyValue;
                for (Map.Entry<Integer, ArrayList<HistoryAlert>> entrySet : historyAlertList.entrySet()) {
                    idCust = entrySet.getKey();
                    historyValue = entrySet.getValue();

                    Alert alert = data.getAlertList().get(idCust);
                    if (alert != null) {
                        // Any record of arrival type marks the alert ARRIVED, unless it is already
                        // ARRIVED or CANCEL.
                        if (alert.getStatus() != Alert.Status.ARRIVED && alert.getStatus() != Alert.Status.CANCEL) {
                            for (HistoryAlert historyRec : historyValue) {
                                if (historyRec.getType() == HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ) {
                                    alert.setStatus(Alert.Status.ARRIVED);
                                    break;
                                }
                            }
                        }
                        alertDAO.writeHistory(alert, historyValue);
                        alert.addHistory(historyValue);// добавление в список уже в последнюю очередь
                    }
                    sendBroadcast(Lib.getIntentType(Const.UPDATE_ALERT).putExtra("idCust", idCust));
                }
            }
            break;
            // Replaces the whole history list. Unlike HISTORY_ADD, a CANCEL alert can still become
            // ARRIVED here.
            case Const.HISTORY_REPLACE: {
                int idCust;
                ArrayList<HistoryAlert> historyValue;
                for (Map.Entry<Integer, ArrayList<HistoryAlert>> entrySet : historyAlertList.entrySet()) {
                    idCust = entrySet.getKey();
                    historyValue = entrySet.getValue();

                    Alert alert = data.getAlertList().get(idCust);
                    if (alert != null) {
                        if (alert.getStatus() != Alert.Status.ARRIVED) {
                            for (HistoryAlert historyRec : historyValue) {
                                if (historyRec.getType() == HistoryAlert.TYPE_HISTORY_ARRIVAL_GZ) {
                                    alert.setStatus(Alert.Status.ARRIVED);
                                    Alert alertQuery = alertDAO.getAlert(alert);
                                    // The stored arrival time wins when present, so repeated
                                    // replaces keep the first arrival time instead of re-stamping
                                    // it.
                                    if (alertQuery == null || alertQuery.getTimeArrival().getTime() == 0) {// записи по этой тревоге в журнале не оказалось, необходимо отметить время прибытия
                                        // или время прибытия в базе данных не установлено
                                        alert.setTimeMillisArrival();// отмечаем текущее время прибытия
                                        alertDAO.writeTimerAlert(alert);// запись времени прибытия в базу данных
                                    } else {
                                        alert.setTimeMillisArrival(alertQuery.getTimeArrival().getTime());
                                    }
                                    break;
                                }
                            }
                        }
                        alertDAO.writeHistory(alert, historyValue);
                        alert.setHistory(historyValue);
                    }
                    sendBroadcast(Lib.getIntentType(Const.UPDATE_ALERT).putExtra("idCust", idCust));
                }
            }
            break;
        }
        alertDAO.close();
        // Runs after the DAO is closed, since arrivals may have changed statuses.
        updateStatusAlert();
    }

    // режим тревоги трекера: пока есть принятая тревога, на которую ещё не прибыли
    private void updateStatusAlert() {
        // Recomputed from the whole map on each call: ON only while some alert is ACCEPT, so
        // arrival or cancellation turns it OFF without extra state.
        StatusAlert status = StatusAlert.OFF;
        for (Alert alert : data.getAlertList().values()) {
            if (alert.getStatus() == Alert.Status.ACCEPT) status = StatusAlert.ON;
        }
        trackerManager.updateStatusAlert(status);
    }

    /**
     * Re-sends the given intent's extras under the LOGOUT_CLIENT type.
     */
    public void onLogoutAtClient(Intent intent) {
        sendBroadcast(Lib.getIntentType(Const.LOGOUT_CLIENT).putExtras(intent));
    }

    /**
     * Same as onLogoutAtClient but with the LOGOUT_ERROR type.
     */
    public void onLogoutAtClientError(Intent intent) {
        sendBroadcast(Lib.getIntentType(Const.LOGOUT_ERROR).putExtras(intent));
    }

    public void onAcceptAlertError(Alert alert) {
        // Both the customer number and idCust are sent so the screen can name and find the alert.
        sendBroadcast(Lib.getIntentType(Const.ALERT_ACCEPT_ERROR).putExtra("numCust", alert.getCustNum()).putExtra("idCust", alert.getIdCust()));
    }

    public TimerGZArrived getTimerArrivedGZ() {
        return timerArrivedGZ;
    }

    public static CommandService getService() {
        return service;
    }

    public NotificationUtil getManagerNotification() {
        return manager;
    }

    public TrackerManager getTrackerManager() {
        return trackerManager;
    }

    /**
     * Applies current settings to the existing tracker with the same values the constructor takes,
     * so no new manager is built.
     */
    public void updateTrackerManager() {
        Settings settings = getApp().getSettings();
        trackerManager.setEnable(settings.isTrackerUse());
        trackerManager.setParametrSender(settings.getTrackerHost(), settings.getTrackerPort(), settings.getTrackerSecurityKey(), Lib.getIMEI(this));
        trackerManager.setWriteLog(settings.isTrackerWriteLog());
        trackerManager.setParametrTime(settings.getTrackerParametrTime());
        trackerManager.setParametrTracker(settings.getTrackerParametrPath(), settings.getTrackerParametrAngle());
    }

    public boolean isAuthorized() {
        return authorized.get();
    }

    public void setAuthorized(boolean authorized) {
        this.authorized.set(authorized);
    }

    public boolean isConnected() {
        return connected.get();
    }

    public void setConnected(boolean connected) {
        this.connected.set(connected);
    }

    public boolean isInternet() {
        return internetConnection;
    }

    public Data getData() {
        return data;
    }

    public GbrApplication getApp() {
        // Assumes the application class is GbrApplication; any other would make this cast fail.
        return (GbrApplication) getApplication();
    }

    public boolean isInicLoad() {
        return inicLoad.get();
    }

    public MapView getMapView() {
        if (mapView == null) {
            // Built from the application context on the first call and returned unchanged
            // afterwards.
            mapView = MapFragment.buildMap(getApplicationContext());
        }
        return mapView;
    }
}
