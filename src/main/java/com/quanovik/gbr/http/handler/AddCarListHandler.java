/*
 * Turns the "gr_id_cl" JSON array of car rows into a set of Car objects and hands it to
 * CommandService.onCar. Each row is itself an array, and only slots 1, 2 and 3 are read, as an int
 * and two strings. One malformed row aborts the whole batch, so onCar is not called and the
 * exception is only logged.
 */
package com.quanovik.gbr.http.handler;

import com.quanovik.gbr.CommandService;
import com.quanovik.gbr.entity.Car;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCarListHandler  extends DataHandler{

    public final static String TYPE = "carlist";

    @Override
    public void handlerCmd(JSONObject json, CommandService service) {
        try {
            JSONArray list = json.getJSONArray("gr_id_cl");

            Set<Car> listCar;
            // A one-row list gets an immutable singleton set, while zero or several rows go into a
            // HashSet, so an empty array yields an empty set.
            if(list.length() == 1) {
                JSONArray carInfo = list.getJSONArray(0);
                listCar = Collections.singleton(new Car(
                        carInfo.getInt(1),
                        carInfo.getString(2),
                        carInfo.getString(3)
                ));
            } else {
                listCar = new HashSet<Car>();
                for(int i = 0; i < list.length(); i++) {
                    JSONArray carInfo = list.getJSONArray(i);
                    listCar.add(new Car(
                            carInfo.getInt(1),
                            carInfo.getString(2),
                            carInfo.getString(3)
                    ));
                }
            }
            service.onCar(listCar);
        } catch (JSONException ex) {
            Logger.getLogger(AddCarListHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
