/*
 * Shows car models as equal-width cells and tracks one selected position in sSelected, which the
 * click listener in the view holder writes and onBindViewHolder reads. The selected cell gets
 * black text and the model's focus image; every other cell gets grey text and its unfocus image.
 * Each image is fetched with Glide when its path starts with "http" and is otherwise decoded from
 * a local file. Tapping an unselected cell reports the new position through ICarModelData and
 * rebinds all cells. Tapping the cell that is already selected calls onDoubleClickListener
 * instead.
 */
package com.jalnelor.limoCarmodels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnelor.R;
import com.jalnelor.Widgets.FontTextView;
import com.jalnelor.data.apiData.CarModelsResponse;
import com.jalnelor.util.SessionSave;
import com.jalnelor.util.TaxiUtil;
import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CarModelsAdapter extends RecyclerView.Adapter<CarModelsAdapter.CarModelSelectedViewHolder> {

    /**
     * Starts at 0, so the first model is drawn as selected before any tap.
     */
    private int sSelected = 0;
    private List<CarModelsResponse.CarModels> models;
    private int maximumDisplayCount, recycleViewWidth;
    private ICarModelData getCarModelData;
    private String currency = "";

    /**
     * getCarModels.detail must not be null, because its size is read at once. The list is kept by
     * reference.
     */
    CarModelsAdapter(CarModelsResponse getCarModels, int maximumDisplayCount, int recycleViewWidth, CarModelsActivity context, ICarModelData getCarModelData) {
        this.models = getCarModels.detail;
        this.maximumDisplayCount = maximumDisplayCount;

        // When there are more models than fit on screen, 20dp (converted to pixels) is taken off
        // the width, so each cell is a little narrower. For example, a width of 1080, 5 models, a
        // limit of 3 and a 60-pixel conversion give 1020 / 3 = 340 per cell instead of 360.
        if (models.size() > maximumDisplayCount)
            this.recycleViewWidth = recycleViewWidth - TaxiUtil.getPixelsFromDp(context, 20);
        else
            this.recycleViewWidth = recycleViewWidth;

        this.getCarModelData = getCarModelData;
        currency = SessionSave.getSession("Currency", context);
    }

    @Override
    @NonNull
    public CarModelSelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_model, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Integer division, so any remainder pixels are dropped, and a maximumDisplayCount of 0
        // would throw ArithmeticException.
        layoutParams.width = (recycleViewWidth / maximumDisplayCount);
        view.setLayoutParams(layoutParams);
        return new CarModelSelectedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarModelSelectedViewHolder holder, int position) {
        // Must run before the colour and image changes below, so that those changes under rootView
        // are animated rather than applied at once.
        TransitionManager.beginDelayedTransition(holder.rootView);

        if (sSelected == position) {
            holder.carName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black));
            holder.carFare.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.black));
            // Any value starting with "http" (including "https") is loaded through Glide. Any
            // other value is read as a file path.
            if(models.get(position).focus_image.startsWith("http")){
                Glide.with(holder.itemView.getContext()).load(models.get(position).focus_image).crossFade().into(holder.carIcon);
            }else{
                Bitmap bitmap;
                // try-with-resources closes the stream. A missing file raises
                // FileNotFoundException, which lands in the catch and clears the icon. Undecodable
                // data makes decodeStream return null, which also leaves the icon empty.
                try (FileInputStream in = new FileInputStream(new File(models.get(position).focus_image))) {
                    bitmap = BitmapFactory.decodeStream(in);
                    holder.carIcon.setImageBitmap(bitmap);
                } catch (IOException e) {
                    holder.carIcon.setImageBitmap(null);
                    e.printStackTrace();
                }
            }
        } else {
            holder.carName.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey_ligh_txt));
            holder.carFare.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.grey_ligh_txt));
            // This branch tests unfocus_image to pick network or file loading.
            if(models.get(position).unfocus_image.startsWith("http")){
                Glide.with(holder.itemView.getContext()).load(models.get(position).unfocus_image).crossFade().into(holder.carIcon);
            }else{
                Bitmap bitmap;
                try (FileInputStream in = new FileInputStream(new File(models.get(position).unfocus_image))) {
                    bitmap = BitmapFactory.decodeStream(in);
                    holder.carIcon.setImageBitmap(bitmap);
                } catch (IOException e) {
                    holder.carIcon.setImageBitmap(null);
                    e.printStackTrace();
                }
            }
        }

        holder.carName.setText(models.get(position).model_name);

        // A null fare would throw here. Only the exact strings "0" and "0.00" hide the fare, so
        // "0.0" is still shown.
        String approxFare = models.get(position).approx_fare_amt;
        if (approxFare.equalsIgnoreCase("0") || approxFare.equalsIgnoreCase("0.00")) {
            holder.carFare.setVisibility(View.GONE);
        } else {
            holder.carFare.setVisibility(View.VISIBLE);
            // The currency is prefixed with no separator, so "$" and "12.50" display as "$12.50".
            String currentFare = currency + models.get(position).approx_fare_amt;
            holder.carFare.setText(currentFare);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CarModelSelectedViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CarModelSelectedViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * A non-static inner class, so the listener can write the adapter's sSelected and call
     * notifyDataSetChanged.
     */
    class CarModelSelectedViewHolder extends RecyclerView.ViewHolder {

        ViewGroup rootView;
        private ImageView carIcon;
        private FontTextView carName, carFare;

        CarModelSelectedViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_car_model);
            carIcon = itemView.findViewById(R.id.car_icon);
            carName = itemView.findViewById(R.id.car_name);
            carFare = itemView.findViewById(R.id.car_fare);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is compared with the stored selection. A repeat tap passes
                    // the constant 1, not the position.
                    if (sSelected == getLayoutPosition())
                        getCarModelData.onDoubleClickListener(1);
                    else {
                        sSelected = getLayoutPosition();
                        getCarModelData.onCarModelSelection(sSelected);
                        // Rebinds every cell, so the previously selected cell is repainted with
                        // grey text and its unfocus image.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Callbacks the host gets on a new selection and on a tap on the current selection.
     */
    public interface ICarModelData {
        void onCarModelSelection(int modelSelectedPosition);

        void onDoubleClickListener(int modelSelectedPosition);
    }
}
