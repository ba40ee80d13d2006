/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine is not part of this project).
 * A plain Activity that shows one full-screen view standing for the game; the lifecycle calls
 * of MainActivity reach Activity's own.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Unity game");
        game.setGravity(Gravity.CENTER);
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(20, 60, 40));
        setContentView(game);
    }
}
