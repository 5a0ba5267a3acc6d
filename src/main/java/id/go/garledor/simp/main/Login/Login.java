/*
 * Shows the login form and submits the entered credentials to the "login" endpoint through an
 * HttpConnection.Task. The view is inflated and wired once, then reused. The login button stays
 * disabled until both fields hold non-blank text. A response whose "rc" is "00" stores the
 * returned "data" as the current user in App.storage and asks the hosting Main activity to refresh
 * its screen. Any other outcome shows a toast or goes through handleMessageError. A request still
 * pending when the fragment is destroyed is cancelled.
 */
package id.go.garledor.simp.main.Login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import id.go.garledor.simp.App;
import id.go.garledor.simp.R;
import id.go.garledor.simp.activity.Main;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;
import id.go.garledor.simp.utils.HttpConnection;
import id.go.garledor.simp.utils.ParameterHttpPost;
import id.go.garledor.simp.view.ButtonProgress;

public class Login extends BaseFragment {

    View fragment;
    EditText inputUsername;
    EditText inputPassword;
    private View btnLogin;

    /**
     * Holds the in-flight request, or null when none is pending; onDestroy reads it to decide
     * whether to cancel.
     */
    HttpConnection.Task mAuthTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated hierarchy is cached in the field, so a second call returns the same view
        // without attaching listeners again.
        if (fragment == null) {
            fragment = inflater.inflate(R.layout.fragment_login, null);
            // The input fields are read when the button is clicked, by which time the assignments
            // further down have run.
            fragment.findViewById(R.id.btnLogin).setOnClickListener(v -> {

                ButtonProgress progress = (ButtonProgress) v;

                ParameterHttpPost post = new ParameterHttpPost()
                        .val("userid", inputUsername.getText().toString());

                // The password is normally sent as its SHA1 hash; if hashing throws, the raw text
                // is sent with "en" set to 1 instead.
                try {
                    post.val("password", General.SHA1(inputPassword.getText().toString()));
                } catch (Exception ex) {
                    post.val("password", inputPassword.getText().toString());
                    post.val("en", 1);
                }

                String param = post.build();

                mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST, "login", param, new HttpConnection.OnTaskFinishListener() {
                    @Override
                    public void onStart() {
                        // Both fields are locked and the keyboard hidden while the request runs;
                        // onFinished unlocks them whatever the outcome.
                        progress.startProgress();
                        inputUsername.setEnabled(false);
                        inputPassword.setEnabled(false);
                        hideKeyboard(progress);
                    }

                    @Override
                    public void onFinished(String result, HttpConnection.Error err) {
                        progress.stopProgress();
                        inputUsername.setEnabled(true);
                        inputPassword.setEnabled(true);
                        if (err == null) {
                            ContentJson response = new ContentJson(result);
                            // matches takes the whole string as a pattern, so only an "rc" of
                            // exactly "00" counts as success.
                            if (response.getString("rc").matches("00")) {
                                inputUsername.setText("");
                                inputPassword.setText("");
                                App.storage.setCurrentUser(response.getString("data"));
                                ((Main) getActivity()).refreshScreen();
                            } else {
                                Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            handleMessageError(err);
                        }
                        // The reference is cleared so that onDestroy does not cancel a request
                        // that has already completed.
                        mAuthTask = null;
                    }

                    @Override
                    public void onCanceled() {
                        mAuthTask = null;
                    }
                });
                mAuthTask.execute();
            });

            inputUsername = fragment.findViewById(R.id.inputUsername);
            inputPassword = fragment.findViewById(R.id.inputPassword);
            btnLogin = fragment.findViewById(R.id.btnLogin);
            btnLogin.setEnabled(false);

            inputUsername.addTextChangedListener(textWatcher);
            inputPassword.addTextChangedListener(textWatcher);

            // The tag records visibility: 0 means the password is masked, 1 means it is shown.
            fragment.findViewById(R.id.btnShowPassword).setTag(0);
            fragment.findViewById(R.id.btnShowPassword).setOnClickListener((view) -> {
                if (view.getTag().toString().matches("0")) {
                    view.setTag(1);
                    ((ImageView) view).setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT);

                } else {
                    view.setTag(0);
                    ((ImageView) view).setImageResource(R.drawable.ic_visibility_black_24dp);
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so the selection is put back at the
                // end of the text.
                inputPassword.setSelection(inputPassword.getText().length());
            });
        }
        return fragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming means a field holding only spaces keeps the button disabled.
            btnLogin.setEnabled(inputUsername.getText().toString().trim().length() > 0 && inputPassword.getText().toString().trim().length() > 0);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending request is cancelled so its callbacks do not touch this fragment's views after
        // it is gone; onCanceled then clears the field.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }
}
