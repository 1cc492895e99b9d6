/*
 * Plain holder with public fields and no logic; nothing here checks that the id or the paths are
 * set.
 */
package com.jalnelor.util.threadPool;

/**
 * A car model as the settings step caches it under session key model_details: its id and the
 * paths of its image files (the car, and its focused and unfocused marker images).
 */
public class CarModel {
    public int modelId;
    public String carImage;
    public String focus;
    public String unFocus;
}
