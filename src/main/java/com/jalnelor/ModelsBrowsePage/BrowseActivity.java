/*
 * Reads the model list that SplashActivity's SaveModels wrote to the session as JSON, turns it
 * back into CarModel objects with Gson, and shows one image per model in a horizontal list. Each
 * row decodes its model's saved image file when bound and falls back to a bundled car drawable
 * when the file cannot be read. Closing uses a slide-down exit through the overridden finish.
 */
package com.jalnelor.ModelsBrowsePage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnelor.R;
import com.jalnelor.util.NC;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.threadPool.CarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures of the car models cached in the session (model_details), side by side.
 * Opening it marks model_browse_page_shown, so the home screen opens it by itself only once.
 */
public class BrowseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_browse);
        // The flag is written on every open, not only the first; the value "1" is what marks the
        // page as shown.
        SessionSave.saveSession("model_browse_page_shown", "1", this);

        ((TextView) findViewById(R.id.home_browse_title)).setText(NC.getResources().getString(R.string.browse_models));
        TextView close = findViewById(R.id.home_browse_close);
        close.setText(NC.getResources().getString(R.string.close));
        close.setOnClickListener(v -> onBackPressed());

        // A null result, meaning nothing is cached, becomes an empty list below, so the adapter
        // never holds a null list.
        List<CarModel> models = new Gson().fromJson(SessionSave.getSession("model_details", this),
                new TypeToken<ArrayList<CarModel>>() {
                }.getType());
        RecyclerView list = findViewById(R.id.home_browse_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ModelAdapter(models == null ? new ArrayList<>() : models));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses the slide-down animation instead of the
        // default; 0 gives the screen underneath no enter animation.
        overridePendingTransition(0, R.anim.browse_slide_down);
    }

    private static class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<CarModel> models;

        ModelAdapter(List<CarModel> models) {
            this.models = models;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_browse, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
            // needs no fields. The row view itself is the ImageView that bind casts to.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The image fields are local file paths saved by the settings step.
            Bitmap picture = BitmapFactory.decodeFile(models.get(position).carImage);
            ImageView image = (ImageView) holder.itemView;
            if (picture != null) image.setImageBitmap(picture);
            else image.setImageResource(R.drawable.ic_car_01);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }
}
