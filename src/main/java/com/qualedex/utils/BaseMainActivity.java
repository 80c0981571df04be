/*
 * Connects a Cocos2d-x game to Android services through static methods that reach the live
 * activity through a static reference set in onCreate. Game requests for permissions, orientation,
 * links, screenshots, printing, PDFs, analytics, on-demand asset packs and app-group preferences
 * run against that reference or the application context. Results go back to the game as numeric
 * type and code pairs passed to sendNativeResponseOnOpenGLThread and its on-demand variant. Shared
 * static state includes the asset pack manager and its listener, the Amplitude initialized flag
 * and the provider list chosen from configuration, so most static methods need onCreate to have
 * run first. Attribution data collected before Amplitude is started is parked in user defaults and
 * sent later by startSendPendingAttributionData.
 */
package com.qualedex.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.amplitude.api.Amplitude;
import com.amplitude.api.TrackingOptions;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dlabs.activity.PrintDialogActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so the activity that actually runs is a subclass; every static method below acts on
 * whichever instance last ran onCreate.
 */
public abstract class BaseMainActivity extends UtilActivity {
    //Debug
    public static final String TAG = "BaseMainActivity";
    public static final boolean DEBUG_BASEMAINACTIVITY = false;
    //Static pointer to this activity
    private static BaseMainActivity thisStaticPointer;
    /**
     * Set in onCreate together with the activity reference above it. A later onCreate replaces
     * both, so the static calls always target the most recently created activity and its
     * application context.
     */
    private static Context myAppContext;
    //Signal to cocos that we requested an orientation change
    private static boolean requestChangeOrientation = false;
    //on Demand Assets
    private static AssetPackManager assetPackManager;
    /**
     * Set true only by initializeAssetPackManager. The lifecycle methods check it before they
     * touch assetPackManager, which stays null until that call.
     */
    private static boolean isUsingAssetPacks = false;
    /**
     * Created and first registered in initializeAssetPackManager, then unregistered in onPause and
     * registered again in onResume, so pack status callbacks arrive only while the activity is in
     * the foreground.
     */
    private static AssetPackStateUpdateListener assetPackStateUpdateListener;
    /**
     * Becomes true only at the end of startInitTrackingAmplitude. startTrackEventAmplitude drops
     * events while it is false, and getAttributionData queues its data in user defaults instead of
     * sending it.
     */
    private static boolean isAmplitudeInitialized = false;
    /**
     * Authorities of the app-group content providers, chosen in onCreate from
     * ConfigUtils.APP_GROUP_PROVIDER. When the value matches none of the three names it is left
     * unassigned.
     */
    private static String[] currentAppProviders;
    private static boolean waitForWifiConfirmationShown=false;


    /**
     * The ordinals double as permission request codes (photo_write_external = 0, camera = 1).
     * onRequestPermissionsResult maps a code back with values()[requestCode], so reordering or
     * inserting constants changes the codes.
     */
    private enum PermissionRequestCode {
        photo_write_external,
        camera
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published for the static bridge methods, which are called without an instance and reach
        // the activity only through this field.
        thisStaticPointer = this;
        myAppContext =  getApplicationContext();
        Resources resources = getResources();
        // An exact string match picks the provider array. Any other value leaves
        // currentAppProviders as it was, which is null on a first launch.
        if(ConfigUtils.APP_GROUP_PROVIDER.equals("MagisterAppPlus"))
            currentAppProviders = resources.getStringArray(R.array.magisterapp_plus_provider);
        else if (ConfigUtils.APP_GROUP_PROVIDER.equals("BibiWorld"))
            currentAppProviders = resources.getStringArray(R.array.bibi_world_provider);
        else if (ConfigUtils.APP_GROUP_PROVIDER.equals("BibiLand"))
            currentAppProviders = resources.getStringArray(R.array.bibiland_provider);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The guard keeps this code from calling assetPackManager before
        // initializeAssetPackManager has created it. Unregistering here stops pack callbacks while
        // the activity is paused.
        if(isUsingAssetPacks)
            assetPackManager.unregisterListener(assetPackStateUpdateListener);
        //Restore orientation after facebook exited
        if (NativeUtilsSocial.facebookAppStarted) {
            // Sensor portrait is forced only while facebookAppStarted is set, and the flag is then
            // cleared, so the reset happens once each time the flag is raised.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            NativeUtilsSocial.facebookAppStarted = false;
        }
    }

    @Override
    public void onResume() {

        // Puts back the listener that onPause removed, so download results that arrive after
        // resuming still reach the game.
        if(isUsingAssetPacks)
            assetPackManager.registerListener(assetPackStateUpdateListener);
        super.onResume();
        logDebug("@@@", "@@@ ON_RESUME");
    }

    @Override
    protected void onDestroy() {
        logDebug("@@@", "on Destroy");
        super.onDestroy();
    }

    /**
     * These logging helpers have empty bodies, so calls through them produce no output. The direct
     * Log.d and Log.e calls elsewhere in this class still write to logcat.
     */
    protected static void logDebug(String tag, String message) {
    }
    private static void logWarn(String tag, String message, Throwable e) {
    }
    private static void logInfo(String tag, String message) {
    }

    //Called when the activity is brought to front
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Deeplink: code to process intent with link
        if (intent!=null) {
            // openStore puts this same extra on the launch intent it sends to an installed app.
            // When such an intent reaches an already running activity, this branch sends generic
            // callback 8/702 to the game.
            String LinkType = intent.getStringExtra("link_type");
            // Link to open new game
            if (LinkType!=null && LinkType.equals("openPlus")){
                // Generic callback: openPlus
                sendNativeResponseOnOpenGLThread(8, 702);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


//    Handle user decision on dangerous permissions required by the app (photo library and camera)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results are handled only on M and above and only when grantResults is non-empty; an
        // interrupted request delivers an empty array. Only the first entry is examined, which
        // matches the single-permission requests made by isPermissionStatusDetermined.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&& grantResults.length > 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The request code must be one of this enum's ordinals; any other value is outside
            // values() and cannot be mapped.
            PermissionRequestCode permissionRequestCode = PermissionRequestCode.values()[requestCode];
            logDebug("Permission", "Request Code: "+permissionRequestCode+" Permission: " + permissions[0] + " was " + grantResults[0]);
            // A grant sends type 6 with 600 for storage or 602 for camera. A denial sends 601 or
            // 603 after the rationale flag is stored.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (permissionRequestCode) {
                    case photo_write_external:
                        //User allowed storage permission -> send notify to cocos
                        sendNativeResponseOnOpenGLThread(6, 600);
                        break;
                    case camera:
                        //User allowed camera permission -> send notify to cocos
                        sendNativeResponseOnOpenGLThread(6, 602);
                        break;
                }
            } else {
                //Permission denied
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                // The rationale result computed just above is false after a "don't ask again"
                // denial and true after a plain denial. It is saved so
                // isPermissionStatusDetermined can tell whether asking again can still show the
                // system dialog.
                final SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(thisStaticPointer);
                final SharedPreferences.Editor editor = defaultPref.edit();
                switch (permissionRequestCode) {
                    case photo_write_external:
                        editor.putBoolean("PERMISSION_PHOTO_RATIONALE", showRationale);
                        editor.commit();
                        //User not allowed storage permission -> send notify to cocos
                        sendNativeResponseOnOpenGLThread(6, 601);
                        break;
                    case camera:
                        editor.putBoolean("PERMISSION_CAMERA_RATIONALE", showRationale);
                        editor.apply();
                        //User not allowed camera permission -> send notify to cocos
                        sendNativeResponseOnOpenGLThread(6, 603);
                        break;
                }
            }
        }
    }

    /**
     * Returns false only when the permission is currently denied and the stored rationale flag is
     * true, either because nothing is stored yet (default true) or because of a plain denial. Only
     * in that case can it launch the system request. After a "don't ask again" denial the flag is
     * false, so it returns true and the game treats the status as settled. Example: camera denied
     * once → flag true → returns false and, when requestIfPermissionIsRevoked is set, shows the
     * dialog again.
     */
    private boolean isPermissionStatusDetermined(String permission,PermissionRequestCode requestCode, boolean requestIfPermissionIsRevoked){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // Checking if we can skip permission checking (Marshmallow+ and Q-)
            if (requestCode==PermissionRequestCode.photo_write_external && Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                // Above Q the storage check is skipped on the same SDK range where takeScreenshot
                // writes through MediaStore instead of a public File.
                return true;
            }
            SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(thisStaticPointer);
            boolean isPermissionNeverRequested;
            switch (requestCode){
                case photo_write_external:
                    isPermissionNeverRequested = defaultPref.getBoolean("PERMISSION_PHOTO_RATIONALE",true);
                    break;
                case camera:
                    isPermissionNeverRequested = defaultPref.getBoolean("PERMISSION_CAMERA_RATIONALE",true);
                    break;
                default:
                    isPermissionNeverRequested = true;
            }
            // Both conditions must hold. A granted permission returns true whatever the stored
            // flag says.
            if ((thisStaticPointer.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) && isPermissionNeverRequested) {
                logDebug("Permission", "Permission is revoked");
                //ask for authorization
                if(requestIfPermissionIsRevoked)
                    ActivityCompat.requestPermissions(thisStaticPointer, new String[]{permission}, requestCode.ordinal());
                return false;
            } else {
                logDebug("Permission", "Permission is granted");
                return true;
            }
        } else {
            //Permission is automatically granted on Android 5 and lower
            logDebug("Permission", "Permission is granted");
            return true;
        }
    }
    /**
     * Reports only the current grant. Unlike isPermissionStatusDetermined it never prompts and
     * ignores the stored rationale flags, though it keeps the same shortcut for storage above Q.
     */
    private boolean hasPermission(String permission,PermissionRequestCode requestCode){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (requestCode==PermissionRequestCode.photo_write_external && Build.VERSION.SDK_INT>Build.VERSION_CODES.Q){
                return true;
            }
            if (thisStaticPointer.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                logDebug("Permission", "Permission is granted");
                return true;
            } else {
                logDebug("Permission", "Permission is revoked");
                return false;
            }
        } else {
            //Permission is automatically granted on Android 5 and lower
            logDebug("Permission", "Permission is granted");
            return true;
        }
    }

    /**
     * Static entry points for the game. Each pairs a manifest permission with its enum code and
     * delegates to the instance check on the current activity, and the boolean argument decides
     * whether a denial that can still be asked about opens the system dialog.
     */
    public static boolean isPhotoLibraryPermissionStatusDetermined(boolean isAskingToWriteFile){
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionRequestCode permissionRequestCode = PermissionRequestCode.photo_write_external;
        return thisStaticPointer.isPermissionStatusDetermined(permission,permissionRequestCode,isAskingToWriteFile);
    }
    public static boolean isCameraPermissionStatusDetermined(boolean isAskingToTakeAPhoto){
        String permission = Manifest.permission.CAMERA;
        PermissionRequestCode permissionRequestCode = PermissionRequestCode.camera;
        return thisStaticPointer.isPermissionStatusDetermined(permission,permissionRequestCode,isAskingToTakeAPhoto);
    }
    /**
     * Read-only counterparts of the two methods above; they never show a dialog.
     */
    public static boolean hasPhotoLibraryPermission(){
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionRequestCode permissionRequestCode = PermissionRequestCode.photo_write_external;
        return thisStaticPointer.hasPermission(permission,permissionRequestCode);
    }
    public static boolean hasCameraPermission(){
        String permission = Manifest.permission.CAMERA;
        PermissionRequestCode permissionRequestCode = PermissionRequestCode.camera;
        return thisStaticPointer.hasPermission(permission,permissionRequestCode);
    }


//    reverse device orientation
    public static void changeDeviceOrientation (){
        // Only orientation changes started here are flagged, so only they produce the 8/701
        // callback in onConfigurationChanged.
        requestChangeOrientation = true;
        // Landscape is inferred from the root view's current size. A square or not yet laid out
        // view (0×0) counts as portrait and is switched to landscape.
        boolean currentOrientation = thisStaticPointer.getGLSurfaceView().getRootView().getWidth()>thisStaticPointer.getGLSurfaceView().getRootView().getHeight();
        if (currentOrientation){
            thisStaticPointer.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else{
            thisStaticPointer.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes that changeDeviceOrientation did not request pass without
        // notifying the game. The flag is cleared after one callback.
        if (requestChangeOrientation){
            //Notify cocos we have finished the orientation change
            sendNativeResponseOnOpenGLThread(8, 701);
            requestChangeOrientation = false;
        }
    }


    //    open a specifed url in a web browser
    public static void openURL(String url){
        logDebug("BRIDGE", "Arrivato a openURL, url: "+url);
        // When no installed app handles the URL, startActivity throws ActivityNotFoundException to
        // the caller.
        Intent browserIntent=new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        thisStaticPointer.startActivity(browserIntent);
    }

    //    open google play on specified url
    public static void openStore(String url){
        logDebug("BRIDGE", "Arrivato a openStore, url: "+url);
        int lastIndex = url.lastIndexOf("?id=") +4;
        String package_name = url.substring(lastIndex);
        if(isAppInstalled(package_name)) {
            // The installed app is started directly with link_type=openPlus, which onNewIntent
            // handles on the receiving side.
            Intent launchIntent = thisStaticPointer.getPackageManager().getLaunchIntentForPackage(package_name);
            launchIntent.putExtra("link_type", "openPlus");
            thisStaticPointer.startActivity(launchIntent);
        }
        else openURL(url);
    }

    //    check if a specified app is installed
    static boolean isAppInstalled(String package_name) {
        // Accepts either a bare package name or a full store URL. The "?id=" part is stripped here
        // as well, so a name already cut by openStore passes through unchanged.
        int lastIndex = package_name.lastIndexOf("?id=");
        if (lastIndex>=0) package_name = package_name.substring(lastIndex + 4);
        try {
            // NameNotFoundException is the only "not installed" signal. On newer SDKs, package
            // visibility rules can also hide apps that are installed.
            thisStaticPointer.getPackageManager().getPackageInfo(package_name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    //    open a content (profile, page, etc,) of facebook using url scheme
    public static void openFacebookUrlScheme (String urlScheme, String url){
        logDebug("BRIDGE", "Arrivato a openFacebookUrlScheme, scheme: "+urlScheme+ " - url: "+url);
        // The app-specific scheme is used only when facebookAppExist reports the app present;
        // otherwise the web url is used. Both go through ACTION_VIEW.
        Intent facebookIntent=new Intent(Intent.ACTION_VIEW);
        if (NativeUtilsSocial.facebookAppExist()){
            facebookIntent.setData(Uri.parse(urlScheme));
        }
        else{
            facebookIntent.setData(Uri.parse(url));
        }
        thisStaticPointer.startActivity(facebookIntent);
    }

//    open Reviews page
    public static void openReviewsPage (){
        logDebug("BRIDGE", "Arrivato a openReviewsPage");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // Package names containing "amazon" get the Amazon appstore scheme, and all others get the
        // market scheme. Without an app for that scheme nothing opens.
        String strlocation = "market://details?id="+thisStaticPointer.getPackageName();
        if(thisStaticPointer.getPackageName().contains("amazon"))
            strlocation = "amzn://apps/android?p="+thisStaticPointer.getPackageName();
        browserIntent.setData(Uri.parse(strlocation));
        // A failure is only logged, so the game gets no callback when nothing opens.
        try{
            thisStaticPointer.startActivity(browserIntent);
        }
        catch (ActivityNotFoundException anfe){
            logDebug("BRIDGE", "No app opens " + strlocation);
        }
    }

    public static void startReviewManager(){
        // Requests a ReviewInfo asynchronously, then launches the in-app review flow on the
        // current activity from the completion listener. An unsuccessful request is ignored, and
        // any exception is printed and dropped, so the game gets no result either way.
        ReviewManager manager = ReviewManagerFactory.create(thisStaticPointer);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {try {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(thisStaticPointer, reviewInfo);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        });
    }


    //    Open app settings page
    public static void openSettings(){
        // Opens this app's page in system settings, where the user can re-enable permissions that
        // isPermissionStatusDetermined no longer asks for after a "don't ask again" denial.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", thisStaticPointer.getPackageName(), null);
        intent.setData(uri);
        thisStaticPointer.startActivity(intent);
    }

//   Take screenshot
    public static void takeScreenshot(byte[] colors, int width, int height){
        // colors must hold width × height × 4 bytes in the RGBA memory order that
        // copyPixelsFromBuffer reads for ARGB_8888. For example, 1024×768 needs 3,145,728 bytes,
        // and a shorter buffer makes copyPixelsFromBuffer throw.
        logDebug("BRIDGE", "Arrivato a takeScreenshot, width: "+ width + " height: " + height);
        String filename;
        OutputStream outputStream = null;
        Uri imageUri=null;
        Calendar c = new GregorianCalendar();
        String strDateFormat = "yyyyMMdd'T'HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        // The pattern yields a 15-character local timestamp, so two screenshots taken in the same
        // second get the same display name.
        filename = sdf.format(c.getTime());
        File file=null;
        // Above Q the image is inserted into MediaStore under an app subfolder of Pictures and
        // written through the returned content Uri. At or below Q a File in the public Pictures
        // directory is written directly and scanned afterwards.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ContentResolver resolver = myAppContext.getContentResolver();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename+".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES+"/MagisterApp");
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                outputStream = resolver.openOutputStream(imageUri);
            } catch (IOException e) {
                logWarn("ExternalStorage", "Error writing file", e);
                if (imageUri != null) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(imageUri, null, null);
                }
            }

        } else {
            File pictures = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/MagisterApp");
            file = new File(pictures, filename + ".png");
            try {
                pictures.mkdirs();
                outputStream = new FileOutputStream(file);

            } catch (IOException e) {
                logWarn("ExternalStorage", "Error writing " + file, e);
            }
        }

        // The PNG is encoded even when no stream was opened. The quality value 100 has no effect
        // on lossless PNG output.
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(colors));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();

        // A null stream means opening failed in either branch, so the write is skipped.
        if (outputStream!=null) {
            try {
                outputStream.write(bitmapdata);
                outputStream.close();
            } catch (IOException e) {
                logWarn("ExternalStorage", "Error writing image to output stream ", e);
            }
        }
        // The scan runs only on the File branch, which is the only place file is set. Entries
        // inserted through MediaStore above Q are indexed at insert time.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(myAppContext, new String[]{file.toString()}, null,
                    (path, uri) -> {
                        logInfo("ExternalStorage", "Scanned " + path + ":");
                        logInfo("ExternalStorage", "-> uri=" + uri);
                    });
        }
    }

//    Check iternet ConnectionStatus
    public static int startGetConnectionStatus(){
        // Returns 1 only when an active network is connected or connecting. It returns 0 when no
        // network is active, when the active one is neither, or when the lookup throws.
        int ConnStatus = 0;
        try{
            ConnectivityManager conMgr =  (ConnectivityManager) myAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            if(info == null){
                ConnStatus = 0; //No connection
            }else if (info.isConnectedOrConnecting()){
                ConnStatus = 1; // Normal Connection
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        logDebug("BRIDGE", "Connection Status: "+ ConnStatus);
        return ConnStatus;
    }


//    start android print dialog
    public static void startPrintPaintImage(byte[] colors, int size, int width, int height) {
        // Uses the same pixel layout as takeScreenshot, but writes the PNG to the private files
        // directory and passes a file Uri plus title and path extras to PrintDialogActivity. The
        // size argument is only logged.
        logDebug("BRIDGE", "Arrivato a startPrintPaintImage, size: "+ size + " width: " + width + " height: " + height);
        Calendar c = new GregorianCalendar();
        String strDateFormat = "yyyyMMdd'T'HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        String filename = sdf.format(c.getTime());
        // The name is a fixed prefix, an underscore and the same 15-character timestamp as
        // screenshots.
        File file = new File(thisStaticPointer.getFilesDir(), "MagisterApp" + "_" + filename + ".png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(colors));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(bitmapdata);
            outputStream.close();
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(myAppContext, PrintDialogActivity.class);

            intent.setDataAndType(path, "image/png");
            intent.putExtra("title", file.getName());
            intent.putExtra("path", file.getPath());
            thisStaticPointer.startActivity(intent);
        } catch (IOException e) {
            logWarn("ExternalStorage", "Error writing " + file, e);
        }
    }

//    start a pdf viewer dailog
    public static void startPdfViewer(String fileAsset) {
        logDebug("BRIDGE", "Arrivato a startPdfViewer, fileName: "+ fileAsset);
        // Copies the named asset into the private files directory on every call, overwriting an
        // earlier copy. It then exposes the file through FileProvider under the authority
        // "<package>.provider" so an external PDF viewer can read it.
        try	{
            myAppContext.getFilesDir().mkdirs();
            File outFile = new File(myAppContext.getFilesDir(), fileAsset);
            try	{
                // A failed copy is only logged. The code below still builds the Uri and starts the
                // viewer for whatever file exists.
                InputStream in = myAppContext.getAssets().open(fileAsset);
                FileOutputStream out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int read;
                while((read = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            Uri path = FileProvider.getUriForFile(myAppContext,myAppContext.getPackageName()+ ".provider",outFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            thisStaticPointer.startActivity(intent);
        }
        catch(Exception e){
            // Any exception from the Uri lookup or from startActivity, including no app able to
            // show PDFs, ends in this toast.
            Toast.makeText(myAppContext, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

//    get App versionName
    public static String startGetAppVersion(){
        logDebug("BRIDGE", "Arrivato a startGetAppVersion");
        // The default is returned only if looking up this app's own package fails; otherwise the
        // manifest versionName is returned.
        String version = "1.0";
        try {
            PackageInfo pInfo = thisStaticPointer.getPackageManager().getPackageInfo(thisStaticPointer.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        logDebug("BRIDGE", "Version: "+ version);
        return version;
    }

//    get App packageName (Bundle ID)
    public static String startGetBundleID(){
        logDebug("BRIDGE", "Arrivato a startGetBundleID");
        // The fixed default is returned only when the lookup of this app's own package fails, so
        // the live package name is the normal result.
        String bundle = "com.magisterapp";
        try {
            PackageInfo pInfo = thisStaticPointer.getPackageManager().getPackageInfo(thisStaticPointer.getPackageName(), 0);
            bundle = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        logDebug("BRIDGE", "BundleID: "+ bundle);
        return bundle;
    }

//    get Android ID
    public static String startGetAndroidID(){
        logDebug("BRIDGE", "Arrivato a startGetAndroidID");
        // Reads ANDROID_ID through the Cocos2dx context rather than myAppContext. On Android 8 and
        // later this value is scoped to the app signing key, user and device.
        String ANDROID_ID = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        logDebug("BRIDGE", "AndroidID: "+ ANDROID_ID);
        return ANDROID_ID;
    }

//    get Device Name
    public static String startGetDeviceName() {
        logDebug("BRIDGE", "Arrivato a startGetDeviceName");
        // Tries the user-visible device name on 7.1 and later, then falls back to the
        // "bluetooth_name" secure setting. Both can be null, and null is returned as is.
        String device = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            device = Settings.Global.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        if (device==null)
            device = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), "bluetooth_name");
        logDebug("BRIDGE", "DeviceName: "+ device);
        return device;
    }

//    get Device Model
    public static String startGetDeviceModel(){
        logDebug("BRIDGE", "Arrivato a startGetDeviceModel");
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        logDebug("BRIDGE", "DeviceModel: "+ device);
        return device;
    }

//    track screen on firebase
    public static void startTrackScreenFirebase(String screenName) {
        AnalyticsFirebaseSupport.trackScreenFirebase(screenName);
    }

//    track event on amplitude
    public static void startTrackEventAmplitude(String category, String action, String label, String value, String paywallVer, String placement, String groupTestAB, int ABTest){
        // The event is dropped unless Amplitude was initialized, USE_AMPLITUDE is on and the SDK
        // is M or later. The mapping differs from the parameter names: ABTest goes to "value" as a
        // decimal string and the value argument goes to "status". campaignId is empty until
        // getAttributionData stores a campaign or "-1".
        if (isAmplitudeInitialized) {
            logDebug("BRIDGE", "Arrivato a startTrackEventAmplitude");
            if (ConfigUtils.USE_AMPLITUDE) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
                JSONObject json = new JSONObject();
                try {
                    json.put("action", action);
                    json.put("label", label);
                    json.put("value", Integer.toString(ABTest));
                    json.put("status", value);
                    json.put("bundle", thisStaticPointer.getPackageName());
                    json.put("campaignId", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
                    json.put("paywallVer", paywallVer);
                    json.put("placement", placement);
                    json.put("groupTestAB", groupTestAB);

                } catch (JSONException e) {
                    logDebug(TAG, "JSONException: " + e.getMessage());
                    return;
                }
                Amplitude.getInstance().logEvent(category, json);
            }
        }
    }

//    track event on firebase
    private static void startTrackEventFirebase(String category, String action, String label, String value, int ABTest){
        // Private shorthand used by the attribution error paths. It sends blank paywallVer,
        // placement and groupTestAB.
        AnalyticsFirebaseSupport.trackEventFirebase(category, action, label, value,"","","",ABTest, thisStaticPointer);
    }
//    track event on firebase with extra parameters
    public static void startTrackEventFirebase(String category, String action, String label, String value, String paywallVer, String placement, String groupTestAB,int ABTest){
        AnalyticsFirebaseSupport.trackEventFirebase(category, action, label, value, paywallVer, placement, groupTestAB, ABTest, thisStaticPointer);
    }

//    enable firebase auto tracking
    public static boolean startSetFirebaseAutoTracking(boolean enable){
        return AnalyticsFirebaseSupport.setFirebaseAutoTracking(enable);
    }

//    set ab test on firebase
    public static void startSetFirebaseUserTestAB(int ABTest){
        AnalyticsFirebaseSupport.setFirebaseUserTestAB(ABTest);
    }

//    return screen inches
    public static double getScreenInches() {
        // The diagonal is computed from pixel counts over densityDpi, the bucketed density, not
        // the physical xdpi/ydpi. Example: 1080×1920 at densityDpi 480 → 2.25² + 4² = 5.0625 + 16
        // = 21.0625 → √ ≈ 4.59 inches. getMetrics reports the application display area, which can
        // leave out system bars.
        DisplayMetrics dm = new DisplayMetrics();
        thisStaticPointer.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(1.0*dm.widthPixels / dm.densityDpi, 2);
        double y = Math.pow(1.0*dm.heightPixels / dm.densityDpi, 2);
        double screenInches = Math.sqrt(x + y);
        logDebug(TAG, "Screen inches display metrics widthPixels " + dm.widthPixels);
        logDebug(TAG, "Screen inches display metrics heightPixels " + dm.heightPixels);
        logDebug(TAG, "Screen inches display metrics xdpi " + dm.xdpi + ". NB: DO NOT USE THIS. USE densityDpi INSTEAD");
        logDebug(TAG, "Screen inches display metrics ydpi " + dm.ydpi + ". NB: DO NOT USE THIS. USE densityDpi INSTEAD");
        logDebug(TAG, "Screen inches display metrics densityDPI " + dm.densityDpi + ". NB: USE THIS.");
        logDebug(TAG, "Screen inches display metrics x " + x);
        logDebug(TAG, "Screen inches display metrics y " + y);
        logDebug(TAG, "Screen inches : " + screenInches);
        return screenInches;
    }

    public static String getLocalPlayerName(){
        return null;
    }

//    open store to let the user buy GameCenter product
    public static void openGameCenter(){
        logDebug("GAMECENTER", "Arrivato a openGameCenter.");
        // Tries the market scheme first. When no app handles it, the web page of the same store
        // listing is opened instead.
        String applicationID = thisStaticPointer.getPackageName();
        try{
            thisStaticPointer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationID)));
        }
        catch (ActivityNotFoundException anfe){
            thisStaticPointer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + applicationID)));
        }
    }

//    get sound name from assets folder
    public static String getDebugSound(int soundNumber){
        // Lists the top-level assets, keeps names containing ".mp3" but not "maintheme" in listing
        // order, and returns the one at soundNumber. It returns "" for a negative or too-large
        // index or a listing error. Example: [a.mp3, maintheme.mp3, b.mp3, c.ogg] → [a.mp3,
        // b.mp3], so 1 gives "b.mp3" and 2 gives "".
        int index=0;

        AssetManager assetManager = myAppContext.getAssets();
        String assetList[] = {};
        try {
            assetList = assetManager.list("");
        }
        catch(IOException e) {
            e.printStackTrace();
                return "";
        }

        String finalAssetsList[] = new String[assetList.length];

        for (String sound: assetList){
            if((sound.contains(".mp3")) && (!sound.contains("maintheme"))){
                finalAssetsList[index]= sound;
                index++;
            }
        }

        // The loop only bounds-checks soundNumber against the filtered count; entries past index
        // stay null and are never returned.
        for (int count = 0; count < index; count++){
            if(count == soundNumber){
                Log.d("Assets:", count+" - /" + finalAssetsList[soundNumber]);
                return finalAssetsList[soundNumber];
            }
        }

        return "";
    }

//    get duration of an audio file
    public static float startAudioDuration(String filePath){
        logDebug(TAG, "entered startAudioDuration");
        boolean isasset = false;
        // A path longer than 8 characters that starts with the 7-character "assets/" prefix is
        // read from the packaged assets without that prefix, so "assets/sfx/pop.mp3" becomes
        // "sfx/pop.mp3". Anything else is treated as a file path.
        if (filePath.length()>8 && filePath.startsWith("assets/")) {
            filePath = filePath.substring(7);
            isasset = true;
        }
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            float duration;
            if(isasset){
                // openFd works only for assets stored uncompressed in the package. A compressed
                // asset throws here and ends in the 0 result.
                try (AssetFileDescriptor descriptor = myAppContext.getAssets().openFd(filePath)) {
                    metaRetriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                }
            }
            else{
                metaRetriever.setDataSource(filePath);
            }
            // Duration metadata is in milliseconds, so "2350" gives 2.35 seconds. Missing metadata
            // makes parseLong throw, which also returns 0.
            duration = (float) (Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/ 1000.0);
            logDebug(TAG, "Duration of the audio: " + duration);
            return duration;
        } catch (Exception e) {
            logDebug(TAG, "startAudioDuration EXCEPTION! : "+e.getMessage());
            return 0;
        } finally {
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


//On Demand assets
    public static void initializeAssetPackManager(){
        logDebug("onDemand","Initializing assetPackManager");
        // The flag is set first so that onPause and onResume begin managing the listener. The
        // listener is also registered at the end of this method.
        isUsingAssetPacks = true;
        assetPackManager = AssetPackManagerFactory.getInstance(myAppContext);
        assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState assetPackState) {
                // On-demand callbacks: type 7, result 0 = success, 1 = error
                switch (assetPackState.status()) {
                    // UNKNOWN is reported as an error (type 7, result 1) carrying the pack's error
                    // code.
                    case AssetPackStatus.UNKNOWN:
                        logDebug("BaseMainActivity", "Asset pack status unknown");
                        sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
                        break;
                    case AssetPackStatus.PENDING:
                        // PENDING and DOWNLOADING only log. Statuses missing from this switch,
                        // such as TRANSFERRING or WAITING_FOR_WIFI, send nothing to the game.
                        logDebug("onDemand", "Pending");
                        break;
                    case AssetPackStatus.DOWNLOADING:
                        double totalSize = assetPackState.totalBytesToDownload();
                        double bytesDownloaded = assetPackState.bytesDownloaded();
                        // Progress is only logged; for example, 25,000,000 of 100,000,000 bytes
                        // gives 25.00.
                        double percentDownloaded = (bytesDownloaded * 100 / totalSize);
                        logDebug("onDemand", "PercentDone=" + String.format("%.2f", percentDownloaded));
                        break;

                    case AssetPackStatus.FAILED:
                        logDebug("onDemand", String.valueOf(assetPackState.errorCode()));
                        // INSUFFICIENT_STORAGE (-10) is reported to cocos as "low_space". Every
                        // other code is sent as its number.
                        if (assetPackState.errorCode()==AssetPackErrorCode.INSUFFICIENT_STORAGE)
                            sendNativeResponseOnDemandOnOpenGLThread(7, 1, "low_space");
                        else
                            sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
                        break;
                    case AssetPackStatus.CANCELED:
                        sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
                        break;
                    case AssetPackStatus.COMPLETED:
                        logDebug("onDemand", "Pack Download Complete! of pack: " + assetPackState.name());
                        // Pack names carry the 6-character "asset_" prefix that downloadAssetPack
                        // adds. substring(6) strips it so the game gets its own tag back, for
                        // example "asset_piano" → "piano".
                        sendNativeResponseOnDemandOnOpenGLThread(7, 0, assetPackState.name().substring(6));
                        break;
                }
            }
        };
        assetPackManager.registerListener(assetPackStateUpdateListener);
    }

    public static String getAbsoluteAssetPath(String assetName, String toneTag) {
        logDebug("onDemand", "assetName arrived : " + assetName);
        // Get the location of the asset pack.
            AssetPackLocation location = assetPackManager.getPackLocation(assetName);
            if (location==null) {
                logDebug("onDemand", "assetName: " + assetName + " is not ready");
                return "";
            } else {
                return location.assetsPath();
            }
    }


    //Called when user downloads content that requires additional resources
    public static boolean downloadAssetPack(String assetTag, boolean shouldDownload) {
        // Returns true only when "asset_" + assetTag is already installed. Otherwise it returns
        // false at once and, if shouldDownload is set, also starts a fetch. The result arrives
        // later through the listener from initializeAssetPackManager: tag "piano" → pack
        // "asset_piano" → COMPLETED sends 7/0/"piano".
        logDebug("onDemand", "Checking asset pack, should download? " + shouldDownload + " tagName: " + assetTag);
        String toneAssetName = "asset_" + assetTag;
        if (assetPackManager.getPackLocation(toneAssetName)!=null) {
            logDebug("onDemand", "Asset pack already available: " + toneAssetName);
            return true;
        } else if(!shouldDownload) {
            return false;
        } else{
            logDebug("onDemand", "Trying to fetch asset " + toneAssetName);
            assetPackManager.fetch(Collections.singletonList(toneAssetName));
            return false;
        }
    }

    public static boolean getIsAmplitudeInitialized(){
        return isAmplitudeInitialized;
    }
//---------------googleInstallReferralSupport-------------//
    //Check InstallReferrer for ads campaigns. Existing user update CampaignID.
    public static void getAttributionData() {
        // Any stored campaign ID ends the call here, including the "-1" written when no campaign
        // was found or the API is unsupported. The other error outcomes store nothing, so a later
        // call tries again.
        if (!NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", "").isEmpty()) {
            logDebug(TAG, "Attribution campaignID already set");
            return;
        }
        // The connection is asynchronous, and all parsing happens in
        // onInstallReferrerSetupFinished.
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(thisStaticPointer).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        logDebug(TAG, "InstallReferrer response OK");
                        ReferrerDetails response = null;
                        try {
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            startTrackEventFirebase("Error", "Attribution","RemoteException", "",0);
                            return;
                        }
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        String source = "";
                        String medium = "";
                        String campaign = "";
                        String term = "";
                        String adNetwork = "";
                        String gclid = "";
                        Matcher matcher;
                        logDebug(TAG, "ATTRIBUTION referrerUrl: " + referrerUrl);
                        //utm_source
                        matcher = Pattern.compile("utm_source=([^&]+)&?",Pattern.CASE_INSENSITIVE).matcher(referrerUrl);
                        if (matcher.find()) {
                            source = matcher.group(1);
                        }
                        //utm_medium
                        matcher = Pattern.compile("utm_medium=([^&]+)&?",Pattern.CASE_INSENSITIVE).matcher(referrerUrl);
                        if (matcher.find()) {
                            medium = matcher.group(1);
                        }
                        //utm_campaign
                        matcher = Pattern.compile("utm_campaign=([^&]+)&?",Pattern.CASE_INSENSITIVE).matcher(referrerUrl);
                        if (matcher.find()) {
                            campaign = matcher.group(1);
                        }
                        //utm_term
                        matcher = Pattern.compile("utm_term=([^&]+)&?",Pattern.CASE_INSENSITIVE).matcher(referrerUrl);
                        if (matcher.find()) {
                            term = matcher.group(1);
                        }
                        ArrayList<String> keywords = new ArrayList<String>();
                        //Put all words from term into the array
                        if (!term.isEmpty()) {
                            // The term is split only on literal whitespace, so "kids games" →
                            // [kids, games], while a "+" or %20 encoded term stays a single
                            // keyword.
                            Matcher wordMatcher = Pattern.compile("([^\\s]+)\\s?", Pattern.CASE_INSENSITIVE).matcher(term);
                            while(wordMatcher.find()){
                                keywords.add(wordMatcher.group(1));
                                logDebug(TAG, "ATTRIBUTION keyword found: " + wordMatcher.group(1));
                            }
                        }
                        //anid
                        matcher = Pattern.compile("anid=([^&]+)&?",Pattern.CASE_INSENSITIVE).matcher(referrerUrl);
                        if (matcher.find()) {
                            adNetwork = matcher.group(1);
                        }
                        //gclid
                        matcher = Pattern.compile("gclid=([^&]+)&?",Pattern.CASE_INSENSITIVE).matcher(referrerUrl);
                        if (matcher.find()) {
                            gclid = matcher.group(1);
                        }
                        referrerClient.endConnection();
                        // A gclid overrides source and campaign with fixed values, so the campaign
                        // check below always passes in that case.
                        if(gclid!=null && !gclid.isEmpty()){
                            source="google-ads";
                            campaign="999999999";
                        }
                        // The campaign is saved before any analytics are built, so a JSON failure
                        // below still counts as done for the early check at the top.
                        if(campaign!=null && !campaign.isEmpty()) {
                            NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", campaign);
                            if (ConfigUtils.USE_AMPLITUDE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("action", "ADS_DATA");
                                    json.put("source", source);
                                    json.put("medium", medium);
                                    json.put("campaignId", campaign);
                                    json.put("keywords", keywords.toString());
                                    json.put("adnetwork", adNetwork);
                                    json.put("clicktime", referrerClickTime);
                                    json.put("installtime", appInstallTime);
                                    json.put("bundle", thisStaticPointer.getPackageName());

                                } catch (JSONException e) {
                                    logDebug(TAG, "JSONException: " + e.getMessage());
                                    startTrackEventFirebase("Error", "Attribution","JSONException: " + e.getMessage(), "",0);
                                    return;
                                }
                                logDebug(TAG, "JSON created: " + json);
                                // If Amplitude is not initialized yet, data is left in user defaults and sent later
                                if (isAmplitudeInitialized) {
                                    logDebug(TAG, "Sending to Amplitude!: " + json);
                                    Amplitude.getInstance().logEvent("ADS", json);
                                } else {
                                    logDebug(TAG, "Saving data in Udef!: " + json);
                                    // Kept for startSendPendingAttributionData to send once
                                    // Amplitude is running.
                                    Cocos2dxHelper.setStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", json.toString());
                                }
                            }
                            // Firebase gets the same fields as a Bundle whatever the Amplitude
                            // settings, with clicktime and installtime as long seconds.
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "ADS_DATA");
                            bundle.putString("source", source);
                            bundle.putString("medium", medium);
                            bundle.putString("campaignId", campaign);
                            bundle.putString("keywords", keywords.toString());
                            bundle.putString("adnetwork", adNetwork);
                            bundle.putLong("clicktime", referrerClickTime);
                            bundle.putLong("installtime", appInstallTime);
                            bundle.putString("bundle", thisStaticPointer.getPackageName());
                            AnalyticsFirebaseSupport.sendBundle(bundle,"ADS");
                        } else {
                            // With neither a campaign nor a gclid, "-1" records that attribution
                            // ran, so later calls stop at the early check.
                            NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "-1");
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        logDebug(TAG, "InstallReferrer API not available in the current Play Store app");
                        startTrackEventFirebase("Error", "Attribution","FEATURE_NOT_SUPPORTED", "",0);
                        NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "-1");
                        break;
                    // No ID is stored in this case or in the error cases below, so the next call
                    // retries the referrer query.
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        logDebug(TAG, "Referrer service unavailable");
                        startTrackEventFirebase("Error", "Attribution","SERVICE_UNAVAILABLE", "",0);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        startTrackEventFirebase("Error", "Attribution","DEVELOPER_ERROR", "",0);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
                        startTrackEventFirebase("Error", "Attribution","PERMISSION_ERROR", "",0);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                        startTrackEventFirebase("Error", "Attribution","SERVICE_DISCONNECTED", "",0);
                        break;

                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                startTrackEventFirebase("Error", "Attribution","onInstallReferrerServiceDisconnected", "",0);
            }
        });
    }

    public static void startInitTrackingFirebase() {
        AnalyticsFirebaseSupport.initTrackingFirebase(myAppContext);
    }

    public static void startInitTrackingAmplitude(String key) {
        // Below M or with USE_AMPLITUDE off, isAmplitudeInitialized stays false,
        // startTrackEventAmplitude drops every event and attribution data stays queued.
        if (ConfigUtils.USE_AMPLITUDE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            // Location, carrier and IP collection is turned off before initialize. Session events
            // are then disabled and COPPA control enabled.
            TrackingOptions options = new TrackingOptions();
            options.disableDma();
            options.disableRegion();
            options.disableCity();
            options.disableCarrier();
            options.disableLatLng();
            options.disableIpAddress();
            Amplitude.getInstance().setTrackingOptions(options);
            Amplitude.getInstance().trackSessionEvents(false);
            Amplitude.getInstance().enableCoppaControl();
            // With the custom-ID flag set, initialization needs a stored user ID. An empty one
            // reports an error to Firebase and returns, leaving Amplitude uninitialized.
            if(Cocos2dxHelper.getBoolForKey("UDEF_ENABLE_CUSTOM_AMPLTITUDE_ID", false)) {
                String userId = NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "");
                if(userId.isEmpty()) {
                    startTrackEventFirebase("Error", "Amplitude","User empty", "",0);
                    return;
                } else {
                    logDebug(TAG, "Found amplitude userId: " + userId);
                    Amplitude.getInstance().
                            initialize(myAppContext, key, userId).
                            enableForegroundTracking(thisStaticPointer.getApplication());
                }
            } else {
                Amplitude.getInstance().
                        initialize(myAppContext, key).
                        enableForegroundTracking(thisStaticPointer.getApplication());
            }
            isAmplitudeInitialized=true;
        }
    }

    public static void startSendPendingAttributionData() {
        // Sends the JSON parked by getAttributionData, then clears the key whether or not sending
        // worked. An empty stored string fails to parse and is only cleared. It does not check
        // isAmplitudeInitialized, so it relies on startInitTrackingAmplitude having run first.
        String message = Cocos2dxHelper.getStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", "");
        JSONObject json;
        try {
            json = new JSONObject(message);
            logDebug(TAG, "Sending to Amplitude!: " + json);
            Amplitude.getInstance().logEvent("ADS", json);
        } catch (JSONException e) {
            logDebug(TAG, "JSONException: " + e.getMessage());
        }
        Cocos2dxHelper.setStringForKey("UDEF_PENDING_ATTRIBUTION_DATA","");

    }

    public static void startSendPendingPurchaseData(String category, String action, String label, String paywallVer, String placement, String groupTestAB) {
        // The mapping is shifted from the parameter names: category goes to "action", action to
        // "label", label to "status", and "value" is fixed at "0". Both pending purchase keys are
        // cleared afterwards even if building the JSON failed.
        logDebug(TAG, "Sending pending purchase event!: "+ action);
        JSONObject json = new JSONObject();
        try {
        json.put("action",category );
        json.put("label", action);
        json.put("value", "0");
        json.put("status", label);
        json.put("bundle", thisStaticPointer.getPackageName());
        json.put("campaignId", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
        json.put("paywallVer", paywallVer);
            json.put("placement", placement);
            json.put("groupTestAB", groupTestAB);
            Amplitude.getInstance().logEvent("Purchase", json);
        } catch (JSONException e) {
            logDebug(TAG, "JSONException: " + e.getMessage());
        }
        Cocos2dxHelper.setStringForKey("UDEF_PENDING_PURCHASE_ACTION" ,"");
        Cocos2dxHelper.setStringForKey("UDEF_PENDING_PURCHASE_DATA" ,"");

    }

    //Get Country via network interface
    public static String startGetCountry(){
        // Uses the network country first and the locale second, then turns the ISO code into an
        // English country name, for example "IT" → "Italy". When both sources are empty the result
        // is an empty name.
        String countryISO = getCountryFromNetwork();
        if (TextUtils.isEmpty(countryISO))
            // When there is no network, default to device locale
            countryISO = getCountryFromLocale();

        Locale countryLocale = new Locale("", countryISO);
        String countryName = countryLocale.getDisplayCountry(new Locale("EN","US"));
        return countryName;
    }

    private static String getCountryFromNetwork(){
        String countryISO = "";
        try{
            TelephonyManager tm = (TelephonyManager) thisStaticPointer.getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA is skipped because its network country code is unreliable. Any exception, such
            // as a missing telephony service, leaves the result empty.
            if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = tm.getNetworkCountryIso();
                if (networkCountryIso != null)
                    countryISO = networkCountryIso.toUpperCase(Locale.US);
            }
        }catch(Exception ex){
        }
        return countryISO;
    }

    private static String getCountryFromLocale(){
        String countryISO = "";
        Configuration config = Resources.getSystem().getConfiguration();

        // In Android 7+, use the primary, otherwise use the device default locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = config.getLocales();
            if (localeList.isEmpty())
                countryISO = Locale.getDefault().getCountry();
            else
                countryISO = localeList.get(0).getCountry();
        } else {
            countryISO = config.locale.getCountry();
        }
        return countryISO;
    }

    public static int startGetAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }


     // Shared preferences across the app group. Expects only a string preference.
     // The variable APP_GROUP_PROVIDER decides which apps are included inside the AppGroup.
    public static String GetAppGroupPref(String key, String defaultValue)
    {
        // Index -1 queries this app's own "<package>.AppGroupProvider" before the group
        // authorities, and the first non-empty string wins. With two group providers that is up to
        // three calls, and defaultValue is returned if all give null, "" or throw.
        for (int i=-1; i < currentAppProviders.length; ++i)
        {
            String result = "";
            String providerAuthority;
            if(i==-1)          //We first try with the current app preferences and continue only if nothing there
                providerAuthority = myAppContext.getPackageName()+".AppGroupProvider";
            else
                providerAuthority = currentAppProviders[i];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                try
                {
                    // call the provider directly by its authority
                    Bundle bundle = myAppContext.getContentResolver().call(providerAuthority, "Get_string_preference", key, null);
                    if (bundle!=null) {
                        result = bundle.getString(key);
                        if (result!=null && !result.isEmpty()) {
                            Log.d("@@@", "@@@GOT APP_GROUP_PREF Key: " + key + " value: " + result + " from app "+providerAuthority);
                            return result;
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.d("@@@", e.getMessage());
                }
            }
            else
            {
                try
                {
                    Uri uri = Uri.parse("content://" + providerAuthority);
                    Bundle bundle = myAppContext.getContentResolver().call(uri, "Get_string_preference", key, null);
                    if (bundle!=null) {
                        result = bundle.getString(key);
                        if (result!=null && !result.isEmpty()) {
                            Log.d("@@@", "@@@GOT APP_GROUP_PREF Key: " + key + " value: " + result + " from app "+providerAuthority);
                            return result;
                        }
                    }

                }
                catch (Exception e)
                {
                    Log.d("@@@", e.getMessage());
                }
            }
        }
        return defaultValue;
    }


    public static void SetAppGroupPref(String key, String value)
    {
        // Writes to each group authority, passing the value under "VALUE". Unlike GetAppGroupPref
        // it does not add this app's own provider, which is written only if it appears in the
        // list. A failure on one provider is logged and the loop continues.
        for (String providerAuthority : currentAppProviders)
        {
            Bundle bundle = new Bundle();
            bundle.putString("VALUE", value);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                try
                {
                    myAppContext.getContentResolver().call(providerAuthority, "Put_string_preference", key, bundle);
                }
                catch (Exception e)
                {
                    Log.d("@@@", e.getMessage());
                }
            }
            else
            {
                try
                {
                    Uri uri = Uri.parse("content://" + providerAuthority);
                    myAppContext.getContentResolver().call(uri, "Put_string_preference", key, bundle);
                }
                catch (Exception e)
                {
                    Log.d("@@@", e.getMessage());
                }
            }

        }
    }

}
