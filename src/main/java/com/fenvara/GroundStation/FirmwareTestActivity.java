/*
 * Lists, in the output view, each command opcode that FlinkCommands reports as supported for the
 * arguments 1 and 3, as a hex code followed by a short name, one per line. A button opens
 * FactoryServicingActivity.
 */
package com.fenvara.GroundStation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvara.GroundStation.transmission.FlinkCommands;

public class FirmwareTestActivity extends AppCompatActivity{
    private TextView mEventsView;
    private TextView mTitleView;
    private Button mGoToServiceButton;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_test);

        mRecyclerView = findViewById(R.id.list);
        mTitleView = findViewById(R.id.fwtest_title);
        mEventsView = findViewById(R.id.fwtest_output);

        mGoToServiceButton = findViewById(R.id.service_button_go_to_service);

        // fillData runs before bindCommands because it only needs mEventsView, which was looked up
        // just above.
        fillData();
        bindCommands();
    }

    private void fillData(){
        StringBuilder sb = new StringBuilder();
        int[] commandCodes = FlinkCommands.getAllOpcodes();
        for(int i=0;i<commandCodes.length;i++){
            int opCode = commandCodes[i];
            // Opcodes that fail this check are left out. The hex is not padded, so opcode 10
            // prints as "a".
            if(FlinkCommands.isActionSupported(opCode, 1, 3))
                sb.append(Integer.toHexString(opCode)).append(" : ").append(FlinkCommands.getCommandShortName(opCode)).append("\n");
        }

        mEventsView.setText(sb.toString());
    }

    private void bindCommands(){
        mGoToServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Starts the service screen on top of this one, and this activity is not finished.
                Intent switchActivityIntent = new Intent(FirmwareTestActivity.this, FactoryServicingActivity.class);
                startActivity(switchActivityIntent);
            }
        });

    }

}
