/*
 * Declares four commands, each with its parameters, that an implementing activity must handle; it
 * carries no behavior itself.
 */
package com.quanovik.gbr.other;

import com.quanovik.gbr.entity.Car;

public interface ICommandActivity {
	public abstract void onExecuteGetListKernelName();
	public abstract void onExecuteChoiseIdCar(Car car);
	public abstract void onExecuteAuthorization(String login,
			String password, int requestCode);
	public abstract void onExecuteOpenOption();

}
