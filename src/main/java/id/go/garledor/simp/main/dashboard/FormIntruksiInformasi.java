/*
 * Shows a screen with a toolbar whose back arrow pops it from the parent container and whose title
 * and subtitle come from the "title" and "subtitle" arguments.
 */
package id.go.garledor.simp.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;

public class FormIntruksiInformasi extends BaseFragment {
    View fragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated once and reused on later view creation.
        if(fragment == null){
            fragment = inflater.inflate(R.layout.fragment_form_intruksi_informasi, null);

            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener(view -> ((BaseContainerFragment) getParentFragment()).popFragment());

            TextView heading = fragment.findViewById(R.id.lbAppTitle);
            // Falls back to "Simp" when no title is given and to an empty subtitle; arguments must
            // be set before the fragment is shown.
            heading.setText(getArguments().getString("title", "Simp"));

            TextView subHeading = fragment.findViewById(R.id.lbAppSubTitle);
            subHeading.setText(getArguments().getString("subtitle", ""));


        }
        return fragment;
    }
}
