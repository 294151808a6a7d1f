/*
 * Keeps the mascot overlay in step with the user's monster preference. attach must run first: it
 * inflates the overlay hidden, wires its two taps to monsterListener and adds it to the root.
 * Until attach runs, monsterView is null, so the show and hide methods only change the visible
 * flag. The enabled preference gates showMonster, and showResults reveals the bubble only if the
 * monster actually became visible.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.listeners.DialogShower;
import meteor.test.and.grade.internet.connection.speed.listeners.MonsterClickListener;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

/**
 * The monster mascot over a screen: a picture that opens a dialog when tapped, a close button
 * that turns it off, and a speech bubble after a test.
 */
public class MonsterController {

    public MonsterClickListener monsterListener;
    public DialogShower dialogShower;
    /**
     * Records what the last show or hide call asked for, even before attach has run.
     */
    public boolean visible;
    public View monsterView;
    public View bubble;

    public void attach(ViewGroup root) {
        // Inflated with attachToRoot false so the root's layout params apply; the view is then
        // added explicitly at the end of attach.
        monsterView = LayoutInflater.from(root.getContext()).inflate(R.layout.monster, root, false);
        monsterView.setVisibility(View.GONE);
        bubble = monsterView.findViewById(R.id.monsterBubble);
        monsterView.findViewById(R.id.monsterImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the picture hides the bubble before the listener is told; with a null
                // listener, hiding the bubble is the only effect.
                dismissBubble();
                if (monsterListener != null) {
                    monsterListener.onMonsterClicked();
                }
            }
        });
        monsterView.findViewById(R.id.monsterClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only notifies the listener; the controller itself changes no
                // preference or visibility here.
                if (monsterListener != null) {
                    monsterListener.onMonsterDismissed();
                }
            }
        });
        root.addView(monsterView);
    }

    /** Shows the monster, unless the user turned it off. */
    public void showMonster() {
        if (!AppPreferences.getInstance().isMonsterEnabled()) {
            return;
        }
        visible = true;
        if (monsterView != null) {
            monsterView.setVisibility(View.VISIBLE);
        }
    }

    public void hideMonster() {
        visible = false;
        if (monsterView != null) {
            monsterView.setVisibility(View.GONE);
        }
    }

    public void reset() {
        dismissBubble();
        hideMonster();
    }

    public void dismissBubble() {
        if (bubble != null) {
            bubble.setVisibility(View.GONE);
        }
    }

    /** After a test the monster offers to explain the results. */
    public void showResults() {
        showMonster();
        // When the preference is off, showMonster returns early, visible stays false and no bubble
        // appears.
        if (visible && bubble != null) {
            bubble.setVisibility(View.VISIBLE);
        }
    }

    public void enableMonster() {
        // The preference is written first so that the check in showMonster passes.
        AppPreferences.getInstance().setMonsterEnabled(true);
        showMonster();
    }

    public void disableMonster() {
        AppPreferences.getInstance().setMonsterEnabled(false);
        hideMonster();
    }

    public void setDialogShower(DialogShower dialogShower) {
        this.dialogShower = dialogShower;
    }
}
