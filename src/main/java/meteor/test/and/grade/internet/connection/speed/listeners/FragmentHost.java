/*
 * One method taking the Fragment object, so the host can tell which tab fragment arrived.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import androidx.fragment.app.Fragment;

/** The activity that hosts the tab fragments; each fragment reports itself when it attaches. */
public interface FragmentHost {
    void onFragmentAttached(Fragment fragment);
}
