package d.e.a;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's secondary windows.
 */
public class b extends AppCompatActivity {
}
