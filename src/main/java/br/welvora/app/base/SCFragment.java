/*
 * Serves as a base fragment that wires shared services (event bus, remote logger, REST catalog,
 * user context) and offers message dialogs plus a flow for getting a picture or document from the
 * user. The pick flow goes from a dialog choice to a permission check. That check either starts
 * the ImageChooserManager or FilePickerActivity at once, or requests permissions and lets
 * onRequestPermissionsResult resume the same step by request code. Chooser results come back
 * through onActivityResult into the manager, which calls onImageChosen and then the overridable
 * onReceiveImageFromPicker. The chooser type kept in preferences and mFilePath kept in the saved
 * state let a recreated fragment rebuild the manager before it submits a result.
 */
package br.welvora.app.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.exceptions.ChooserException;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.squareup.otto.Bus;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.Permission;
import io.solmetia.core.data.UserContext;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
@SuppressWarnings("unused")
public class SCFragment extends Fragment  implements ImageChooserListener {


    /**
     * TAKE_A_PICTURE is compared against the tapped item index, while SELECT_FROM_GALLERY is used
     * as a permission request code, so its permission result goes straight to
     * initImageChooser(291).
     */
    public static final int TAKE_A_PICTURE = 0;
    public static final int SELECT_FROM_GALLERY = 1;
    /**
     * Permission request code of hasImagePickerPermissions; when the grant arrives, the picker
     * dialog is shown again.
     */
    public static final int REQUEST_CODE_NEXT = 203;
    public static final String FOLDERNAME = "WelvoRa";

    /**
     * used for storing chooser type and media file for Image Chooser Manager
     **/
    @Pref
    public ImageChooserPref_ imageChooserPref;
    @Bean
    protected BusProvider busProvider;
    @Bean
    protected RemoteLogger remoteLogger;
    @Bean
    protected RestCatalog serviceCatalog;
    @Bean
    protected UserContextProvider userContextProvider;

    /**
     * Manager for the current pick or capture; it is null after the fragment is recreated until
     * onActivityResult calls restoreImageChooser.
     */
    public ImageChooserManager imageChooserManager;
    protected Context context;
    /**
     * Path returned by ImageChooserManager.choose(); it survives recreation through
     * onSaveInstanceState so the manager can be reinitialized with it.
     */
    public String mFilePath;




    /**
     * REQUEST_CODE_PICTURE and REQUEST_CODE_DOCS are used as permission request codes, and
     * REQUEST_CODE_FILE_SELECTED as the file picker's activity request code.
     */
    public static final int REQUEST_CODE_PICTURE = 200;
    public static final int REQUEST_CODE_DOCS = 201;
    public static final int REQUEST_CODE_FILE_SELECTED = 202;
    public static final int REQUEST_CODE_IMAGE_CHOOSER = 203;
    public static final int REQUEST_CODE_READ_DOCS = 300;


    @AfterViews
    protected void setContext() {
        // Runs after views are set up and keeps the first context assigned; the dialog helpers and
        // permission checks read this field, so they rely on it having run.
        if (context == null) {
            context = getContext();
        }
    }

    protected UserContext getUserContext() {
        return this.userContextProvider.getUserContext();
    }

    protected RemoteLogger getRemoteLogger() {
        return remoteLogger;
    }

    /**
     * Any exception while reading the current user, condo or clearance is logged remotely and
     * answered as false, so a failure never grants admin status.
     */
    protected boolean isCurrentUserAdmin(Feature feat) {
        try {
            return getUserContext().getCurrentUser().hasClearance(feat, Permission.ADMIN, getUserContext().getCurrentCondo());
        } catch (Exception e) {
            remoteLogger.logException(e);
            return false;
        }
    }

    /**
     * Posts an event on the bus
     *
     * @param event
     */
    protected void sendEvent(Object event) {
        // Delivers to subscribers registered on the shared bus; this fragment itself is registered
        // only between onResume and onPause.
        getBus().post(event);
    }

    protected Bus getBus() {
        return busProvider.getBus();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A builder with nothing enabled replaces the process-wide VM policy, so any VM checks set
        // earlier are turned off for the whole app, not only for this fragment.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Restores the chooser file path after recreation so onActivityResult can reinitialize the
        // manager with it.
        if (savedInstanceState != null) {
            mFilePath = savedInstanceState.getString("mFilePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mFilePath", mFilePath);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so subscriber methods receive events only
        // while the fragment is resumed, and register and unregister stay balanced over
        // pause/resume cycles.
        busProvider.getBus().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        busProvider.getBus().register(this);
    }

    public RestCatalog getServiceCatalog() {
        return serviceCatalog;
    }

    @UiThread
    public void showMessages(List<String> messages, int titleId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Item taps do nothing; the messages are only listed, and the dialog closes through the OK
        // button.
        MaterialDialog dialog = builder.
                theme(Theme.LIGHT).
                title(titleId).
                items(messages.toArray(new String[messages.size()]))
                .itemsCallback((dialog1, view1, which, text) -> {

                }).
                positiveText(R.string.ok).
                build();
        dialog.show();
    }

    @UiThread
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    public void showMessage(final String message, int titleId) {
        // Failures while building or showing the dialog are only logged locally, so a caller never
        // sees an exception from here.
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            MaterialDialog dialog = builder.
                    theme(Theme.LIGHT).
                    title(titleId).
                    content(message).
                    itemsCallback((dialog1, view1, which, text) -> {

                    }).
                    positiveText(R.string.ok).
                    build();
            dialog.show();
        } catch (Exception e) {
            Log.e(SCFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void showMessage(String message) {
        // Uses the host activity as the context, so the fragment must be attached; the
        // VIEW_DESTROYED guard drops the toast once the view is gone.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG
        ).show();

    }

    //Image chooser
    @Override
    public void onImageChosen(ChosenImage chosenImage) {

        // A null image is ignored, so subclasses see only real results.
        if (chosenImage == null) {
            return;
        }

        onReceiveImageFromPicker(chosenImage);

    }
    /**
     * Receives each non-null image from the image chooser; override to handle it.
     */
    public void onReceiveImageFromPicker(ChosenImage chosenImage) {

    }

    //Image chooser
    @Override
    public void onError(String s) {
        // Every chooser error shows the same upload error text as a toast, and the passed message
        // is not used.
        showMessage(getString(R.string.error_uploading_lobby_picture));
    }


    public void showImagePickerDialog() {
        // If permissions are missing, they are requested under REQUEST_CODE_NEXT, and the dialog
        // reopens from onRequestPermissionsResult once they are granted.
        if (hasImagePickerPermissions()) {
            imagePickerDialogShow();
        }

    }

    public void showDocsPickerDialog() {
        // If a grant is missing, the request goes out under REQUEST_CODE_DOCS, which resumes
        // straight into the file picker instead of this dialog.
        if (askForStoragePermissions(REQUEST_CODE_DOCS)) {
            docsPickerDialogShow();
        }

    }

    /**
     * @param requestCodePermission
     * @return true if already has permissions, false if it is asking.
     */
    public boolean askForStoragePermissions(int requestCodePermission) {
        // If either permission is missing, both are requested, READ first; the result handlers for
        // these codes test only grantResults[0], which is the READ grant.
        if ((ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)) {

            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCodePermission);
            return false;
        }
        return true;
    }

    public boolean hasCameraPermission() {
        // CAMERA and WRITE are checked, and all three permissions are requested. The result is handled
        // under REQUEST_CODE_PICTURE and opens the capture chooser.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Order matters: the REQUEST_CODE_PICTURE handler reads grantResults as CAMERA, READ,
            // WRITE and requires all three to be granted.
            requestPermissions(new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    REQUEST_CODE_PICTURE);
            return false;
        } else return true;
    }

    public boolean hasImagePickerPermissions() {

        // Same check and request as hasCameraPermission except for the request code, so after a
        // grant the picker dialog reopens instead of capture starting.
        if (
                (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        !=
                        PackageManager.PERMISSION_GRANTED)
                        || (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)) {

            // The REQUEST_CODE_NEXT handler checks only grantResults[0], the CAMERA grant, before
            // reopening the dialog.
            requestPermissions(new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    REQUEST_CODE_NEXT);
            return false;
        } else return true;
    }


    public void imagePickerDialogShow() {
        //Ask the user what action they want to take.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_picture)
                .setItems(R.array.picture_options, (dialog, which) -> {
                    try {
                        // which is the tapped index in R.array.picture_options: index 0 goes to
                        // the camera and every other index goes to the gallery.
                        if (which == TAKE_A_PICTURE) {  // Take a picture from camera
                            if (hasCameraPermission()) { // Check for use of camera specifically
                                int chooserType = 294; // capture picture
                                initImageChooser(chooserType);
                            }
                        } else if (askForStoragePermissions(SELECT_FROM_GALLERY)) {
                            int chooserType = 291; // pick picture
                            initImageChooser(chooserType);
                        }
                    } catch (Exception e) { ///e g getActivity() returns null.
                        // Any failure, such as a ChooserException from initImageChooser, is logged
                        // remotely, closes the dialog and shows a short error toast.
                        getRemoteLogger().logException(e);
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_getting_picture, Toast.LENGTH_SHORT).show();
                    }
                }).setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * @param chooserType
     * @throws ChooserException
     */
    public void initImageChooser(int chooserType) throws ChooserException {

        // Order matters: the type is stored before choose() so that a recreated fragment can
        // rebuild the manager with the same type.
        imageChooserPref.chooserType().put(chooserType); /// needed for restoring the image chooser later
        imageChooserManager = new ImageChooserManager(this, chooserType, true);
        imageChooserManager.setImageChooserListener(this);
        // choose() starts the chooser; onActivityResult treats request codes 291 and 294, the same
        // values as the chooser types, as chooser results.
        mFilePath = imageChooserManager.choose();
    }

    private void restoreImageChooser() {
        // Both the manager and its type are rebuilt from stored state because the old instance is
        // gone; reinitialize needs the same path that choose() returned.
        imageChooserManager = new ImageChooserManager(this, imageChooserPref.chooserType().get(), FOLDERNAME, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(mFilePath);
    }

    public void docsPickerDialogShow() {
        //Ask the user what action they want to take.


        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        MaterialDialog dialog = builder.
                title(R.string.pick_file).
                theme(Theme.LIGHT).
                items(R.array.document_options)
                .itemsCallback((dialog1, view1, which, text) -> {
                    try {
                        // Positions follow R.array.document_options: 0 captures a photo, 1 picks
                        // from the gallery, and any other position opens the file picker.
                        if (which == 0) {
                            if (hasCameraPermission()) {
                                int chooserType = 294; // capture picture
                                initImageChooser(chooserType);
                            }
                        } else if (which == 1) {
                            if (askForStoragePermissions(SELECT_FROM_GALLERY)) {
                                int chooserType = 291; // pick picture
                                initImageChooser(chooserType);
                            }
                        } else if (askForStoragePermissions(REQUEST_CODE_DOCS)) {
                            initFilePicker();
                        }
                    } catch (Exception e) { ///e g getActivity() returns null.
                        // Errors are logged remotely and reported with a short toast built on the
                        // stored context.
                        getRemoteLogger().logException(e);
                        Toast.makeText(context, R.string.error_getting_picture, Toast.LENGTH_SHORT).show();
                    }
                }).
                cancelable(true).
                build();
        dialog.show();


    }


    private void initFilePicker() {
        // The chosen file comes back under REQUEST_CODE_FILE_SELECTED, and onActivityResult in
        // this class takes no action for that code.
        Intent i = new Intent(context, FilePickerActivity.class);

        // Single file, no directory creation.
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);

        // Configure initial directory by specifying a String.
        // You could specify a String like "/storage/emulated/0/", but that can
        // dangerous. Always use Android's API calls to get paths to the SD-card or
        // internal memory.
        i.putExtra(FilePickerActivity.EXTRA_START_PATH,
                Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, REQUEST_CODE_FILE_SELECTED);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and so is every request code other than the two
        // chooser types.
        if (resultCode == Activity.RESULT_OK) {
            // 291: pick picture, 294: capture picture
            if (requestCode == 291 ||
                    requestCode == 294) {

                // After recreation the manager is null; rebuilding it from preferences and
                // mFilePath lets submit() find the captured or picked file.
                if (imageChooserManager == null) {
                    restoreImageChooser();
                }

                // Setting the listener right before submit makes onImageChosen on this fragment
                // receive the result.
                imageChooserManager.setImageChooserListener(this);
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case SELECT_FROM_GALLERY: {
                    // grantResults[0] is READ_EXTERNAL_STORAGE, the first permission
                    // askForStoragePermissions requests.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initImageChooser(291);
                    }
                    return;
                }
                case REQUEST_CODE_NEXT: {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        imagePickerDialogShow();
                    }
                    return;
                }
                case REQUEST_CODE_PICTURE: {
                    // length > 2 guards the three indexes read next; an empty array, as after an
                    // interrupted request, leads to no action.
                    if (grantResults.length > 2
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        initImageChooser(294);
                    }
                    return;
                }
                case REQUEST_CODE_DOCS: {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initFilePicker();
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (ChooserException e) {
            Log.e(SCFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
            getRemoteLogger().logException(e);

        }
    }


    /**
     * Casts the host activity, so the fragment must be hosted by an SCActivity or this throws
     * ClassCastException.
     */
    public void askForRating(String rateTag) {
        ((SCActivity)getActivity()).askForRating(rateTag);
    }
}
