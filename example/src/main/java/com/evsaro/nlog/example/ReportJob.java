package com.evsaro.nlog.example;

import com.evsaro.nlog.common.annotation.NLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * A job of its own, traced with invoke_type INNER when no request is open.
 */
@Component
public class ReportJob {

    private static final Logger log = LoggerFactory.getLogger(ReportJob.class);

    @NLog
    public int report(String name) {
        log.info("report {} written", name);
        return 1;
    }
}
