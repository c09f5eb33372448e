/*
 * Adds score and task-type keys to those inherited from AppField.
 */
package com.ixrovio.library.constant.field;

public interface TaskField extends AppField {
    String F_COST_SCORES = "cost_scores";
    String F_RELATE_TASK_TYPE = "relate_task_type";
    String F_SCORES = "scores";
}
