package com.fenvara.GroundStation.settings;

import com.fenvara.GroundStation.usecases.MotorStatusUseCase;

/**
 * Snapshot of the four motors' state, each as a state, an int and a long. Lets it be posted as a
 * Runnable and applied by MaintenancePresenter later.
 */
public final class MotorStatusRunnable implements Runnable {
    /**
     * Strong reference: the presenter stays reachable until this runnable has run or been
     * discarded.
     */
    private final MaintenancePresenter presenter;
    private final MotorStatusUseCase.MotorState motor1State;
    private final int motor1IntValue;
    private final long motor1LongValue;
    private final MotorStatusUseCase.MotorState motor2State;
    private final int motor2IntValue;
    private final long motor2LongValue;
    private final MotorStatusUseCase.MotorState motor3State;
    private final int motor3IntValue;
    private final long motor3LongValue;
    private final MotorStatusUseCase.MotorState motor4State;
    private final int motor4IntValue;
    private final long motor4LongValue;

    public MotorStatusRunnable(MaintenancePresenter presenter, MotorStatusUseCase.MotorState motor1State, int motor1IntValue, long motor1LongValue, MotorStatusUseCase.MotorState motor2State, int motor2IntValue, long motor2LongValue, MotorStatusUseCase.MotorState motor3State, int motor3IntValue, long motor3LongValue, MotorStatusUseCase.MotorState motor4State, int motor4IntValue, long motor4LongValue) {
        this.presenter = presenter;
        this.motor1State = motor1State;
        this.motor1IntValue = motor1IntValue;
        this.motor1LongValue = motor1LongValue;
        this.motor2State = motor2State;
        this.motor2IntValue = motor2IntValue;
        this.motor2LongValue = motor2LongValue;
        this.motor3State = motor3State;
        this.motor3IntValue = motor3IntValue;
        this.motor3LongValue = motor3LongValue;
        this.motor4State = motor4State;
        this.motor4IntValue = motor4IntValue;
        this.motor4LongValue = motor4LongValue;
    }

    @Override
    public final void run() {
        // Values go out grouped per motor, 1 to 4, in the same state/int/long order as the
        // constructor. Reordering either side silently swaps motor data.
        this.presenter.setMotorsStatus(this.motor1State, this.motor1IntValue, this.motor1LongValue, this.motor2State, this.motor2IntValue, this.motor2LongValue, this.motor3State, this.motor3IntValue, this.motor3LongValue, this.motor4State, this.motor4IntValue, this.motor4LongValue);
    }
}
