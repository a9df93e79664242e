package org.obsavia.systemtoolsandinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPreferencesEditor;
    LayoutInflater layoutInflater;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialogEnterIP;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView commandOutputTextView;
    Spinner commandListSpinner;
    Button execButton;
    List<String> commandList;
    boolean processIsRunning;
    volatile boolean killRequested;
    volatile Process process;
    BufferedReader bufferedReader, bufferedErrorReader;
    AsyncProcess asyncProcess;

    String customPingAddress = "";
    String customPingCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obtain the FirebaseAnalytics instance. (used below)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Log "app open" to Firebase Analytics
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SUCCESS, "");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        // Map the buttons and text views.  Also, configure the output textview for scrolling.
        execButton = findViewById(R.id.execButton);
        commandListSpinner = findViewById(R.id.commandListSpinner);
        commandOutputTextView = findViewById(R.id.commandOutputTextView);
        commandOutputTextView.setMovementMethod(new ScrollingMovementMethod());
        commandOutputTextView.setText(getString(R.string.start_instructions));

        // Get the shared preferences
        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();

        // Retrieve the last used address and count, if any, to place in the dialog's entry fields.
        customPingAddress = sharedPreferences.getString("pingAddress", "");
        customPingCount = sharedPreferences.getString("pingCount", "");

        // Add commands to the command list array
        commandList = new ArrayList<String>();
        // The order here sets the spinner positions that are saved under "commandSelection", so
        // reordering changes which command is restored.
        commandList.add("ping -c 5 www.google.com");
        commandList.add("ping -c 20 www.google.com");
        commandList.add("ping CUSTOM");
        commandList.add("ifconfig wlan0");
        commandList.add("ifconfig -a");
        commandList.add("more /proc/version");
        commandList.add("more /proc/cpuinfo");
        commandList.add("more /proc/meminfo");
        commandList.add("more /proc/modules");
        commandList.add("more /proc/devices");
        commandList.add("netstat");
        commandList.add("netstat -r");
        commandList.add("netstat -t");
        commandList.add("netstat -u");
        commandList.add("whoami");
        commandList.add("uptime");
        commandList.add("df -h");
        commandList.add("lsusb");
        commandList.add("dmesg");

        // Fill the command spinner with the command list
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, commandList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        commandListSpinner.setAdapter(arrayAdapter);

        int tempCommandSelection = sharedPreferences.getInt("commandSelection", 0);
        // The saved index may come from a longer list. Anything past the last entry falls back to
        // the first command.
        if(tempCommandSelection <= commandList.size()-1){
            commandListSpinner.setSelection(tempCommandSelection);
        }
        else{
            // Initialize the spinner position
            commandListSpinner.setSelection(0);
        }


        execButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Log the command to Firebase Analytics
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SUCCESS, "");
                mFirebaseAnalytics.logEvent("Execute_Command", bundle);

                // For scope (below)
                String selectedItem = "";

                // If kill
                if(processIsRunning) {
                    // Stop process, or have it stopped as soon as it starts
                    killRequested = true;
                    if(process != null) {
                        process.destroy();
                    }

                    // Inform user
                    commandOutputTextView.append("\n=== Process terminated ===\n");
                }
                // Else, if custom ping entered
                else if (commandList.get(commandListSpinner.getSelectedItemPosition()).equals("ping CUSTOM")) {

                    // Show dialog
                    alertDialogEnterIP.show();
                }
                // Otherwise execute the command
                else {
                    // Get the command from the command array
                    selectedItem = commandList.get(commandListSpinner.getSelectedItemPosition());
                    executeCommand(selectedItem);
                }
            }
        });

        // Create the dialog
        layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent, so the dialog's setView below owns this view.
        View alertLayout = layoutInflater.inflate(R.layout.activity_dialog_ping, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        final EditText addressEntry = alertLayout.findViewById(R.id.editTextAddressEntry);
        final EditText countEntry = alertLayout.findViewById(R.id.editTextCountEntry);

        // Restore the most recently entered address, if any.
        if(!customPingAddress.equals("")) {
            addressEntry.setText(customPingAddress);
        }

        // Restore the most recently entered count, if any.
        if(!customPingCount.equals("")) {
            countEntry.setText(customPingCount);
        }

        // Configure the dialog
        alertDialogBuilder.setTitle("Enter address");
        alertDialogBuilder.setMessage("Please enter an address and count:").setCancelable(true);
        alertDialogBuilder.setView(alertLayout);
        alertDialogBuilder.setPositiveButton("Ping", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Get the text entered
                customPingAddress = addressEntry.getText().toString();
                customPingCount = countEntry.getText().toString();
                System.out.println("** Running command: "+customPingAddress+" "+customPingCount);


                // Write the address to shared preferences
                sharedPreferencesEditor.putString("pingAddress", customPingAddress);
                sharedPreferencesEditor.putString("pingCount", customPingCount);
                sharedPreferencesEditor.commit();

                // Verify address was entered and build the command
                if(customPingAddress.equals("")){
                    // Tell user to enter something please
                    Toast toast = Toast.makeText(getApplicationContext(), "Enter an address please", Toast.LENGTH_LONG);
                    toast.show();
                }
                else if(customPingCount.equals("") || customPingCount.equals("0")) {
                    // Build the ping command
                    String pingCommand = "ping " + customPingAddress;
                    executeCommand(pingCommand);
                }
                else {
                    // Build the ping command
                    String pingCommand = "ping -c " + customPingCount + " " + customPingAddress;
                    executeCommand(pingCommand);
                }
            }});

        // The dialog is built once and reused, so the entry fields keep their text between shows
        // within this activity.
        alertDialogEnterIP = alertDialogBuilder.create();
    }

    private void executeCommand(String command){

        // Save recent selection
        sharedPreferencesEditor.putInt("commandSelection", commandListSpinner.getSelectedItemPosition());
        sharedPreferencesEditor.commit();

        // Mark the command as running
        processIsRunning = true;
        killRequested = false;

        // Place the kill button in place of the exec button
        execButton.setText("KILL");

        asyncProcess = new AsyncProcess();
        asyncProcess.execute(command);
    }

    /**
     * Runs the command off the UI thread. Every change to the TextView is posted back with
     * runOnUiThread.
     */
    public class AsyncProcess extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            // Split the command into an array for exec().
            String[] parts = params[0].split(" ", 0);

            // Debug
            System.out.print("*** Executing Commmand: ");
            for(int i=0;i<parts.length;i++){
                System.out.print(parts[i]+" ");
            }
            System.out.println("");

            // Remove the start instructions message, if present.
            String currentText = commandOutputTextView.getText().toString();
            // Only the first run finds the instructions text. It clears the view and anchors the
            // output to the bottom, so later runs append below earlier output.
            if(currentText.contains(getString(R.string.start_instructions))) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        commandOutputTextView.setText("");
                        commandOutputTextView.setGravity(Gravity.BOTTOM);
                        commandOutputTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    }
                });
            }

            String line = null;
            // process is stored on the activity so the click handler can destroy it from the UI
            // thread.
            try { process = Runtime.getRuntime().exec(parts);
                // A kill tapped before the process started stops it now.
                if(killRequested) {
                    process.destroy();
                }
                bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                bufferedErrorReader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream()));

                // Write a line over the text view to separate from previous command
                runOnUiThread(new Runnable() {
                    public void run() {
                        String tempString = "\n - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";
                        // Cut the line to the width of the text view
                        tempString = tempString.substring(0, commandOutputTextView.getPaint().breakText(tempString, 0, 767, true, commandOutputTextView.getWidth(), null));
                        tempString += "\n";
                        commandOutputTextView.append(tempString);
                    }
                });

                // Read the rest of the return lines as the process runs.
                while ((line = bufferedReader.readLine()) != null)
                {
                    // Create a final String that can be passed to runOnUiThread().
                    final String finalLine = line + "\n";

                    // Run the update in the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Update the output TextView
                            commandOutputTextView.append(finalLine);
                        }
                    });
                }

                // Read the error lines.
                while ((line = bufferedErrorReader.readLine()) != null)
                {
                    // Create a final String that can be passed to runOnUiThread().
                    final String finalLine = line + "\n";

                    // Update the output TextView
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Update the output TextView
                            commandOutputTextView.append(finalLine);
                        }
                    } );
                    // Debug
                    System.out.println(finalLine);
                }

                // Release the pipes and the finished process.
                bufferedReader.close();
                bufferedErrorReader.close();
                process.destroy();

                System.out.println("*** Commmand Finished");

            } catch (final IOException e) {
                e.printStackTrace();
                // Show the error, unless a kill closed the streams.
                if(!killRequested) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            commandOutputTextView.append(e.getMessage() + "\n");
                        }
                    });
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Mark that the command finished
            processIsRunning = false;
            execButton.setText("Exec");
        }
    }
}
