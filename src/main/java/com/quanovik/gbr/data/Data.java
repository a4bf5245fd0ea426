/*
 * Holds the current kernel, car and a map of alerts keyed by customer id; both counters read the
 * same map that addAlert, getAlert and removeAlert change.
 */
package com.quanovik.gbr.data;

import com.quanovik.gbr.entity.Alert;
import com.quanovik.gbr.entity.Car;
import com.quanovik.gbr.entity.Kernel;

import java.util.concurrent.ConcurrentHashMap;

public class Data {
    private Kernel kernel;
    private Car car;
    /**
     * The concurrent map lets threads read, iterate and change alerts at the same time without a
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<Integer, Alert> alertList = new ConcurrentHashMap<>();

    public Kernel getKernel() {
        return kernel;
    }

    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public int getCountAlert() {
        return getAlertList().size();
    }

    public int getCountNewAlert() {
        int r = 0;
        for (Alert a : getAlertList().values()) {
            if (a.getStatus() == Alert.Status.NEW)
                ++r;
        }

        return r;
    }

    public void addAlert(Alert alert) {
        // An alert whose customer id is already present replaces the earlier one, so there is at
        // most one alert per customer.
        alertList.put(alert.getIdCust(), alert);
    }

    public Alert getAlert(int idCust) {
        return alertList.get(idCust);
    }

    public Alert removeAlert(int idCust) {
        return alertList.remove(idCust);
    }

    public ConcurrentHashMap<Integer, Alert> getAlertList() {
        // Returns the live map itself, so changes made through it show up in the counts.
        return alertList;
    }
}
