package net.syrivik.mima96.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The "nineyear_cf" block of a code report. Nothing reads its keys yet; unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NineYearCfBean implements Serializable {

    private static final long serialVersionUID = 1L;



}
