package meteor.test.and.grade.internet.connection.speed.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen: an AppCompatActivity, so each screen can use its toolbar as the
 * action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
