/*
 * Shows a drawable in a zoomable, tile-loading image view capped at scale 3. Each button tap swaps
 * in a second drawable while keeping the current zoom and position.
 */
package com.dallaria.smokecenter.ui.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dallaria.smokecenter.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.rey.material.widget.Button;

public class TestActivity extends AppCompatActivity {
    Button testButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        testButton = findViewById(R.id.button);

        final SubsamplingScaleImageView imageView = findViewById(R.id.imageView);
        imageView.setImage(ImageSource.resource(R.drawable.maps_mirageca));

        // Caps zoom at a scale of 3, meaning three screen pixels per source pixel.
        imageView.setMaxScale(3);

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read before recycle, which frees the view's loaded image. It is
                // then passed with the new source so the scale and center carry over.
                ImageViewState savedState = imageView.getState();
                imageView.recycle();
                imageView.setImage(ImageSource.resource(R.drawable.maps_miragecl), savedState);
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
