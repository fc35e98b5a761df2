/*
 * Builds the game intro screen. It adds one row per instruction object in the configured JSON,
 * each with an optional icon and text, plus a login button whose label the same JSON can override.
 * Pressing the button starts an attendee sync followed by a prompt.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameLoginFragment extends NavigationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_intro_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        JSONObject config = Strings.gameIntroInstructions();

        LinearLayout instructions = (LinearLayout) view.findViewById(R.id.game_login_instructions);
        // The config is read as an "instructions" array of objects with "icon_url" and "text". A
        // missing array adds no rows, and entries that are not objects are skipped.
        JSONArray instructionsJson = config.optJSONArray("instructions");

        if (instructionsJson != null) {
            for (int i = 0; i < instructionsJson.length(); i++) {

                JSONObject instruction = instructionsJson.optJSONObject(i);
                if (instruction == null) {
                    continue;
                }

                View row = LayoutInflater.from(getActivity()).inflate(R.layout.game_intro_login_instruction, instructions, false);

                ImageView icon = (ImageView) row.findViewById(R.id.game_intro_login_instruction_icon);

                // optString returns an empty string when the key is absent, so an instruction
                // without an icon URL has its icon hidden.
                String iconUrl = instruction.optString("icon_url");
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.load(icon, iconUrl)
                            .placeholder(ViewUtils.PlaceholderType.GENERIC)
                            .start();
                } else {
                    icon.setVisibility(View.GONE);
                }

                TextView textView = (TextView) row.findViewById(R.id.game_intro_login_instruction_text);
                textView.setText(instruction.optString("text"));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, and only the first row on a tablet gets extra top space.
                // Three rows on a tablet get top margins 150, 50 and 50; on a phone they get 50,
                // 50 and 50; every row has 50 below.
                lp.setMargins(0, (i == 0 && AppUtil.isTablet()) ? 150 : 50, 0, 50);

                instructions.addView(row, lp);

            }
        }

        Button loginButton = (Button) view.findViewById(R.id.game_login_btn);

        // The config may override the button label; otherwise the packaged string is used.
        loginButton.setText(config.optString("login_button", getString(R.string.game_login_btn)));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast selects the syncThenPrompt overload that takes a LoginResultListener,
                // and null supplies no listener to it.
                AttendeeApi.getInstance().syncThenPrompt(getActivity(), (AttendeeApi.LoginResultListener) null);
            }
        });

    }

}
