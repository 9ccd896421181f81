package com.fenvara.GroundStation.settings;

import com.fenvara.GroundStation.usecases.MotorStatusUseCase;

/**
 * Snapshot of the four motors' state, each as a state, a temperature and seconds used. Lets it be
 * posted as a Runnable and applied by MaintenancePresenter later.
 */
public final class MotorStatusRunnable implements Runnable {
    /**
     * Strong reference: the presenter stays reachable until this runnable has run or been
     * discarded.
     */
    private final MaintenancePresenter presenter;
    private final MotorStatusUseCase.MotorState motor1State;
    private final int motor1Temperature;
    private final long motor1SecondsUsed;
    private final MotorStatusUseCase.MotorState motor2State;
    private final int motor2Temperature;
    private final long motor2SecondsUsed;
    private final MotorStatusUseCase.MotorState motor3State;
    private final int motor3Temperature;
    private final long motor3SecondsUsed;
    private final MotorStatusUseCase.MotorState motor4State;
    private final int motor4Temperature;
    private final long motor4SecondsUsed;

    public MotorStatusRunnable(MaintenancePresenter presenter, MotorStatusUseCase.MotorState motor1State, int motor1Temperature, long motor1SecondsUsed, MotorStatusUseCase.MotorState motor2State, int motor2Temperature, long motor2SecondsUsed, MotorStatusUseCase.MotorState motor3State, int motor3Temperature, long motor3SecondsUsed, MotorStatusUseCase.MotorState motor4State, int motor4Temperature, long motor4SecondsUsed) {
        this.presenter = presenter;
        this.motor1State = motor1State;
        this.motor1Temperature = motor1Temperature;
        this.motor1SecondsUsed = motor1SecondsUsed;
        this.motor2State = motor2State;
        this.motor2Temperature = motor2Temperature;
        this.motor2SecondsUsed = motor2SecondsUsed;
        this.motor3State = motor3State;
        this.motor3Temperature = motor3Temperature;
        this.motor3SecondsUsed = motor3SecondsUsed;
        this.motor4State = motor4State;
        this.motor4Temperature = motor4Temperature;
        this.motor4SecondsUsed = motor4SecondsUsed;
    }

    @Override
    public final void run() {
        // Values go out grouped per motor, 1 to 4, in the same state/temperature/seconds order as
        // the constructor. Reordering either side silently swaps motor data.
        this.presenter.setMotorsStatus(this.motor1State, this.motor1Temperature, this.motor1SecondsUsed, this.motor2State, this.motor2Temperature, this.motor2SecondsUsed, this.motor3State, this.motor3Temperature, this.motor3SecondsUsed, this.motor4State, this.motor4Temperature, this.motor4SecondsUsed);
    }
}
