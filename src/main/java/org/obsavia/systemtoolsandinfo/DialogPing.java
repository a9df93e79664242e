/*
 * Shows the address-and-count ping entry layout as its own screen; MainActivity inflates the same
 * layout into its custom ping dialog.
 */
package org.obsavia.systemtoolsandinfo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DialogPing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_ping);
    }
}
