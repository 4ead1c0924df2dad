package com.braronia.apps.skillrandomizer.app.rework.Interfaces

/**
 * Callback for when a task has been generated.
 */
interface TaskGeneratedCallback {
    /**
     * Invoked when a task has been generated.
     *
     * @param [task] [String]
     * @param [skill] [String]
     */
    fun onTaskGenerated(task: String, skill: String)
}
