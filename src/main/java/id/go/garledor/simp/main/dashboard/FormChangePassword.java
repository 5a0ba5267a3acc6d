/*
 * Lets the user change their password by entering the old and new one and saving to the
 * "changepassword" endpoint. A shared TextWatcher keeps the save button disabled until both fields
 * are non-blank. Two eye buttons switch each field between hidden and plain text, tracked by a 0/1
 * view tag. On save, both values are sent as General.SHA1 hashes when hashing succeeds; the
 * server's msg is always shown, and only an rc of "00" closes the form. The fields are locked
 * while the request runs, and the task is cancelled if the fragment is destroyed.
 */
package id.go.garledor.simp.main.dashboard;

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

import androidx.appcompat.widget.Toolbar;

import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;
import id.go.garledor.simp.utils.HttpConnection;
import id.go.garledor.simp.utils.ParameterHttpPost;
import id.go.garledor.simp.view.ButtonProgress;

public class FormChangePassword extends BaseFragment {

    View fragment;
    /**
     * The running save request, or null once it finishes or is cancelled.
     */
    HttpConnection.Task mAuthTask;
    EditText inputOldPassword,inputNewPassword;
    View btnSimpan;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Both fields need at least one non-whitespace character, so "   " in either keeps the
            // button disabled. The untrimmed text is still what gets hashed and sent.
            btnSimpan.setEnabled((inputNewPassword.getText().toString().trim().length()>0 && inputOldPassword.getText().toString().trim().length()>0));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and listeners are set up once, and the same view is returned on later calls.
        if(fragment == null){

            fragment = inflater.inflate(R.layout.fragment_gantipassword, null);

            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener(view -> ((BaseContainerFragment) getParentFragment()).popFragment());

            inputNewPassword = fragment.findViewById(R.id.inputNewPassword);
            inputOldPassword = fragment.findViewById(R.id.inputOldPassword);
            btnSimpan = fragment.findViewById(R.id.btnSimpan);
            // Starts disabled because the watcher only runs after the first edit.
            btnSimpan.setEnabled(false);

            inputNewPassword.addTextChangedListener(textWatcher);
            inputOldPassword.addTextChangedListener(textWatcher);



            // Tag 0 means the text is hidden and 1 means it is shown; the click handler flips the
            // tag together with the icon and the input type.
            fragment.findViewById(R.id.btnShowNewPassword).setTag(0);
            fragment.findViewById(R.id.btnShowNewPassword).setOnClickListener(view -> {
                if(view.getTag().toString().matches("0")){
                    view.setTag(1);
                    ((ImageView)view).setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    inputNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    view.setTag(0);
                    ((ImageView)view).setImageResource(R.drawable.ic_visibility_black_24dp);
                    inputNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                inputNewPassword.setSelection(inputNewPassword.getText().length());
            });



            fragment.findViewById(R.id.btnShowOldPassword).setTag(0);
            fragment.findViewById(R.id.btnShowOldPassword).setOnClickListener(view -> {
                // Same toggle as for the new password, applied to the old-password field.
                if(view.getTag().toString().matches("0")){
                    view.setTag(1);
                    ((ImageView)view).setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    inputOldPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    view.setTag(0);
                    ((ImageView)view).setImageResource(R.drawable.ic_visibility_black_24dp);
                    inputOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                inputOldPassword.setSelection(inputOldPassword.getText().length());

            });

            btnSimpan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View btn) {
                    ParameterHttpPost post = new ParameterHttpPost();
                    // Both values are hashed inside one try; if hashing throws, the catch sends
                    // the plain text instead, with en set to 1.
                    try{
                        post.val("newpassword",General.SHA1(inputNewPassword.getText().toString()));
                        post.val("oldpassword",General.SHA1(inputOldPassword.getText().toString()));
                    }catch (Exception e){
                        post.val("newpassword",inputNewPassword.getText().toString());
                        post.val("oldpassword",inputOldPassword.getText().toString());
                        post.val("en",1);
                    }

                    String params = post.build();

                    // The clicked view is cast to ButtonProgress for its progress state, so
                    // btnSimpan in the layout must be that type.
                    mAuthTask = new HttpConnection.Task(HttpConnection.METHOD_POST, "changepassword", params,
                            new HttpConnection.OnTaskFinishListener() {
                                @Override
                                public void onStart() {
                                    ((ButtonProgress) btn).startProgress();
                                    // Fields are locked and the keyboard hidden while the request
                                    // runs; onFinished re-enables them whatever the result.
                                    inputNewPassword.setEnabled(false);
                                    inputOldPassword.setEnabled(false);
                                    hideKeyboard(btn);
                                }

                                @Override
                                public void onFinished(String response, HttpConnection.Error error) {
                                    ((ButtonProgress) btn).stopProgress();
                                    inputNewPassword.setEnabled(true);
                                    inputOldPassword.setEnabled(true);
                                    if(error == null){
                                        ContentJson json = new ContentJson(response);


                                        // The msg from the server is shown for success and failure
                                        // alike.
                                        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();

                                        // Only an rc of "00" closes the form; otherwise it stays
                                        // open with the entered values.
                                        if(json.getString("rc").matches("00")) {
                                            ((BaseContainerFragment) getParentFragment()).popFragment();
                                        }
                                    }else{
                                        // Transport errors go to BaseFragment's shared handler
                                        // instead of a toast.
                                        handleMessageError(error);
                                    }
                                    mAuthTask = null;
                                }

                                @Override
                                public void onCanceled() { mAuthTask = null; }
                            });

                    mAuthTask.execute();


                }
            });
        }
        return fragment;
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels an unfinished save so its callbacks do not run against a destroyed fragment.
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
        }
    }





}
