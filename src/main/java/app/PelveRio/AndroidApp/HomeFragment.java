/*
 * Home screen with a version label, a request button, a disclaimer image button, a language choice
 * text and a server button that is shown only outside production. Clicks are passed on to the host
 * activity through HomeFragmentListener; onAttach requires the host to be both that listener and a
 * MainActivity. A language change goes through a picker opened with the key "Language". Its result
 * comes back in the fragment arguments (caller "PickList", listType, selectedValue), and
 * handlePickListResult reads it on each onStart. If the user confirms the change, the language is
 * saved and MainActivity is restarted. The options menu adds a call item.
 */
package app.PelveRio.AndroidApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.data.LanguagePrefs;
import app.util.AndroidUtils;
import app.util.AppConfig;

public class HomeFragment extends android.support.v4.app.Fragment implements View.OnClickListener, DetailCallbacks {

    /**
     * The host activity, cast in onAttach; activity below is the same object seen as a
     * MainActivity.
     */
    private HomeFragmentListener listener;
    private Button requestButton;
    private ImageButton disclaimerButton;
    private Button serverButton;
    private MainActivity activity;

    public void hideServerButton() {
        // GONE removes the button from the layout, not just from view. This runs in production and
        // when the button is clicked.
        this.serverButton.setVisibility(View.GONE);
    }

    public interface HomeFragmentListener {
        public void onRequest();

        /**
         * elements come from LanguagePrefs.getLanguageOptions(), and the picked value returns in
         * selectedValue. The key is returned as listType.
         */
        public void launchPicker(int[] elements, String key, int titleResId);

        public void showDisclaimer();
    }

    private TextView languageChoice;

    public void handlePickListResult() {
        Bundle b = getArguments();

        // With no arguments there is no pick-list result and nothing happens.
        if (b != null) {
            String caller = b.getString("caller");
            // When arguments exist they must hold a caller string, because it is dereferenced
            // here.
            if (caller.equalsIgnoreCase("PickList")) {
                String type = b.getString("listType");
                // Consumed here, so a later onStart with the same bundle doesn't ask again.
                b.remove("listType");
                int selectedItem = b.getInt("selectedValue");

                // selectedValue is treated as a string resource id and resolved to its display
                // text.
                String selected = activity.getString(selectedItem);
                // Language choice...
                if ("Language".equals(type)) {
                    String oldLanguage = LanguagePrefs.getLanguage(activity);
                    // The text "English" maps to "en" and any other text maps to "es".
                    String choice = "en";

                    if (!selected.equals("English")) {
                        choice = "es";
                    }

                    // Only prompt if the choice has changed.
                    if (!choice.equals(oldLanguage)) {
                        // A final copy, so the anonymous click handler can read it.
                        final String language = choice;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Not cancelable, so only the two buttons close the dialog.
                        builder.setMessage(coa.PelveRio.AndroidApp.R.string.msgChangeLanguage)
                                .setCancelable(false)
                                .setPositiveButton(coa.PelveRio.AndroidApp.R.string.buttonChangeLanguage, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        LanguagePrefs.saveLanguage(language, activity);
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        // CLEAR_TOP finishes any activities above an existing
                                        // MainActivity; the intent also carries EXIT=true.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("EXIT", true);
                                        startActivity(intent);
                                    }
                                });
                        builder.setNegativeButton(coa.PelveRio.AndroidApp.R.string.buttonCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            // Both casts must succeed; a failure is rethrown naming the required interface.
            listener = (HomeFragmentListener) activity;
            this.activity = (MainActivity) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HomeFragmentListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(coa.PelveRio.AndroidApp.R.menu.home_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(coa.PelveRio.AndroidApp.R.layout.fragment_home, container, false);

        // displays version
        TextView version = (TextView) v.findViewById(coa.PelveRio.AndroidApp.R.id.versionLabel);
        String versionName = AndroidUtils.getAppVersionName(getActivity());
        // For example, versionName "2.1" shows the Version string, a space, then 2.1.
        version.setText(getString(coa.PelveRio.AndroidApp.R.string.Version) + " " + versionName);

        setHasOptionsMenu(true);

        this.disclaimerButton = (ImageButton) v.findViewById(R.id.btnDisclaimer);
        // Clears the default button background so only the image shows.
        this.disclaimerButton.setBackgroundDrawable(null);
        this.disclaimerButton.setOnClickListener(this);

        this.requestButton = (Button) v.findViewById(R.id.btnRequest);
        this.requestButton.setOnClickListener(this);

        this.languageChoice = (TextView) v.findViewById(R.id.languageChoice);
        this.languageChoice.setOnClickListener(this);

        this.serverButton = (Button) v.findViewById(R.id.btnServerDisplay);
        this.serverButton.setOnClickListener(this);

        if (AppConfig.isProduction()) {
            this.hideServerButton();
        } else {
            // Outside production the button shows the environment name followed by " Server".
            this.serverButton.setText(AppConfig.environment + " Server");
        }

        // Update the current language selection.
        this.languageChoice.setText(this.activity.getString(R.string.languageChoice));

        // Clears the host's progress indicator once the home view is built.
        activity.setProgressIndeterminate(false);

        return v;
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;

        try {
            int id = item.getItemId();
            if (id == R.id.action_call311) {
                // retVal is set before startActivity, so a call that throws still reports true; the
                // user is told that the call failed.
                retVal = true;

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + "5555550100"));
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission; a
                // SecurityException or any other failure goes to the catch.
                startActivity(intent);

                retVal = true;
            } else {
                retVal = super.onOptionsItemSelected(item);
            }

        } catch (Exception e) {
            // Any failure in the handler shows this alert to the user.
            AndroidUtils.showAlert(activity, "City Connect", "Sorry Failed to invoke call.");
        }

        return retVal;
    }

    @Override
    public int getTitleResId(Context activity) {
        return coa.PelveRio.AndroidApp.R.string.app_name;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the progress indicator again each time the screen returns.
        activity.setProgressIndeterminate(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The pick-list result is checked after every super.onStart(). handlePickListResult
        // consumes it, so an unchanged bundle doesn't raise the language prompt again.
        handlePickListResult();
    }

    @Override
    public String getSubtitle(Context activity) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Compares against the stored views; a click from any other view is ignored.
        if (v.equals(this.requestButton)) {
            this.listener.onRequest();
        } else if (v.equals(this.languageChoice)) {
            // The "Language" key is what handlePickListResult later matches as listType.
            this.listener.launchPicker(LanguagePrefs.getLanguageOptions(), "Language", R.string.buttonChangeLanguage);
        } else if (v.equals(this.disclaimerButton)) {
            this.listener.showDisclaimer();
        }
        else if (v.equals(this.serverButton)) {
            // Clicking the server button only hides it.
            hideServerButton();
        }
    }
}
