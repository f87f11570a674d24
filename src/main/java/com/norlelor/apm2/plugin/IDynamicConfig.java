/*
 * Declares the contract through which the APM plugin reads its runtime configuration: a nested
 * enum of named settings, typed lookups that take a string key plus a fallback, and boolean or
 * integer queries for single feature switches and intervals. Only the contract appears here, with
 * no defaults or storage, so every value and its meaning come from the implementing class.
 */
package com.norlelor.apm2.plugin;

public interface IDynamicConfig {
    /**
     * The constants carry no values or fields of their own; each constant's name() gives a ready
     * string for the key-based getters, though nothing in the interface ties the two together.
     */
    public enum ExptEnum {
        clicfg_matrix_trace_fps_enable,
        clicfg_matrix_trace_care_scene_set,
        clicfg_matrix_trace_fps_time_slice,
        clicfg_matrix_trace_evil_method_threshold,

        cfg_galaapm_trace_timedsync,
        clicfg_matrix_fps_dropped_normal,
        clicfg_matrix_fps_dropped_middle,
        clicfg_matrix_fps_dropped_high,
        clicfg_matrix_fps_dropped_frozen,
        clicfg_matrix_trace_evil_method_enable,
        clicfg_matrix_trace_anr_enable,
        clicfg_matrix_trace_startup_enable,
        clicfg_matrix_trace_app_start_up_threshold,
        clicfg_matrix_trace_warm_app_start_up_threshold,


        cfg_galaapm_trace,
        cfg_galaapm_monitor,
        cfg_galaapm_monitor_floating_view_enable,
        cfg_galaapm_monitor_record_file_enable,
        cfg_galaapm_monitor_cpu_enable,
        cfg_galaapm_frame_sample_rate,
        cfg_galaapm_frame_frozen_threshold,
        cfg_galaapm_frame_action_down_timeout,
        cfg_galaapm_frame_scroll_timeout,

        clicfg_matrix_memory_middle_min_span,

        clicfg_matrix_memory_high_min_span,
        clicfg_matrix_memory_threshold,

        clicfg_matrix_memory_special_activities,

        clicfg_matrix_resource_detect_interval_millis,
        clicfg_matrix_resource_detect_interval_millis_bg,
        clicfg_matrix_resource_max_detect_times,
        clicfg_matrix_resource_dump_hprof_enable,

        APM_PF,
        APM_P,
        APM_P1,
        APM_APP_ID,
        APM_APP_VERSION,
        APM_DEVICES_ID,
        APM_APP_MKEY,
        QYAPM_UI_MONITOR_SAMPLING_RATE,
        APM_PATCH_VERSION
    }

    boolean isDebug();

    boolean traceTimedSyncEnable();

    boolean traceInsEnable();

    boolean traceAnrSignalHandleEnable();

    boolean traceEnable();

    /**
     * The five get overloads differ only in the type of the default, so Java picks the overload
     * from that argument's static type: get(key, 5) calls the int version and get(key, 5L) the
     * long one.
     */
    int get(String s, int defValue);

    long get(String s, long defValue);

    float get(String s, float defValue);

    String get(String s, String defValue);

    boolean get(String s, boolean defValue);

    boolean traceDetectEnable();

    public boolean useActionDownBegin();
    public boolean frameEnable();


    public boolean floatingEnable();
    public boolean ioEnable();

    public boolean cpuTrackerEnable();
    public boolean cpuTrackerRecordEnable();
    public boolean memTrackerEnable();
    public int memTrackerInterval();

    public int cpuTrackerInterval();
    public boolean ioRecordEnable();
    public boolean killRepeatProcEnalbe();
}
