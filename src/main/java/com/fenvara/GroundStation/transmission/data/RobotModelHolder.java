/*
 * Keeps one process-wide record of which robot model is connected and hands out the matching model
 * object. Every static method goes through the lazily created single instance. That instance
 * builds one Elios and one Elios2 up front and reuses them. setRobotModel picks which one
 * getRobotModel returns, and setPayloads writes into the picked one.
 */
package com.fenvara.GroundStation.transmission.data;

public class RobotModelHolder {

	public final static byte MODEL_INVALID = -1;
	public final static byte MODEL_ELIOS = 0;
	public final static byte MODEL_ELIOS2 = 1;

	/**
	 * Starts at MODEL_INVALID, so getRobotModel returns null and isRobotAssigned is false until
	 * setRobotModel receives 0 or 1.
	 */
	private byte mCurrentModel = MODEL_INVALID;
	private Elios mElios;
	private Elios2 mElios2;
	private static RobotModelHolder mInstance;

	public static RobotModelHolder getInstance() {
		if (mInstance == null) {
			mInstance = new RobotModelHolder();
		}

		return mInstance;
	}

	private RobotModelHolder() {
		mElios = new Elios();
		mElios2 = new Elios2();
	}

	/**
	 * Set the model of the connected robot. Can be one of the models of {@link RobotModelHolder}
	 * @param newModel model identifier of the robot
	 */
	public static void setRobotModel(byte newModel) {
		switch (newModel) {
			case MODEL_ELIOS: {
				RobotModelHolder.getInstance().mCurrentModel = MODEL_ELIOS;
				break;
			}
			case MODEL_ELIOS2: {
				RobotModelHolder.getInstance().mCurrentModel =  MODEL_ELIOS2;
				break;
			}
			// Any other byte, such as 7, clears the assignment instead of keeping the previous
			// model.
			default: {
				RobotModelHolder.getInstance().mCurrentModel = MODEL_INVALID;
				break;
			}
		}
	}

	public static RobotModelBase getRobotModel() {
		switch (RobotModelHolder.getInstance().mCurrentModel) {
			case MODEL_ELIOS: {
				return RobotModelHolder.getInstance().mElios;
			}
			case MODEL_ELIOS2: {
				return RobotModelHolder.getInstance().mElios2;
			}
			default: {
				return null;
			}
		}
	}

	public static boolean isRobotAssigned() {
		return RobotModelHolder.getInstance().mCurrentModel != MODEL_INVALID;
	}

	public static void setPayloads(boolean hasRadSensor) {
		RobotModelBase currentModel = getRobotModel();

		if (currentModel == null) {
			return;
		}

		currentModel.setHasRadSensor(hasRadSensor);
	}
}
