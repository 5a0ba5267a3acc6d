/*
 * Container fragment that keeps its own stack of child screens in R.id.container_framelayout,
 * tracked by the tags in fragmenttag. replaceFragment pushes a child on top, popFragment removes
 * the top child and shows the one below. Back presses, permission results and activity results all
 * go to the top child. The tag list must stay in step with the child fragment manager, because the
 * top child is always looked up by the last tag.
 */
package id.go.garledor.simp.main;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import id.go.garledor.simp.R;

import java.util.ArrayList;
import java.util.List;

public class BaseContainerFragment extends Fragment {
    /**
     * Tags of pushed children, bottom first; the last entry names the visible child.
     */
    List<String> fragmenttag = new ArrayList<String>();

    public void replaceFragment(Fragment fragment, boolean animate) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // getCurrentFragment fails on an empty list, so the first push must pass animate false, as
        // the login and dashboard containers do.
        if(animate) {
            transaction.hide(getCurrentFragment());
        }
        // Tags run rfsimp0, rfsimp1 and so on by stack size; with two children pushed the next one
        // is rfsimp2, and a popped tag is reused by the next push.
        String tag ="rfsimp"+fragmenttag.size();
        transaction.add(R.id.container_framelayout, fragment,tag);
        transaction.commit();

        fragmenttag.add(tag);
    }

    public void resumeFragment() {
    }

    public boolean popFragment() {

        // Counts the fragments the child manager holds, not the tag list; with only the root child
        // the press is left to the activity.
        int iStackCount =  getChildFragmentManager().getFragments().size();
        if(  iStackCount > 1){
            BaseFragment temp =(BaseFragment) getCurrentFragment();
            // A child returning true from onPopup handles the pop itself, yet the press still
            // counts as consumed.
            if (!temp.onPopup()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(temp);

                // The tag is dropped before getCurrentFragment, so that call returns the child
                // below, which is shown in the same commit.
                fragmenttag.remove(fragmenttag.size()-1);

                transaction.show(getCurrentFragment());
                transaction.commit();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean showingBrandLogo() {
        return true;
    }

    public boolean isHaveChild(){
        if(fragmenttag.size() >1){
            return true;
        }
        return false;
    }

    private Fragment getCurrentFragment() {
        String tag = fragmenttag.get(fragmenttag.size()-1);

        return getChildFragmentManager().findFragmentByTag(tag);
    }

    public boolean onBackPressed(){
        BaseFragment temp =(BaseFragment) getCurrentFragment();
        // With no child found under the top tag, the press is reported as unhandled.
        if(temp !=null){
            return temp.onBackPressed();
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the top child; the container itself does nothing with them.
        getCurrentFragment().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getCurrentFragment().onActivityResult(requestCode,resultCode,data);
    }
}
