package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.job.JobUtil;

/**
 * Base of the job utilities of each printer family: the connection they talk through.
 */
public abstract class JobUtilA implements JobUtil {
    protected Connection connection;

    public JobUtilA(Connection connection) {
        this.connection = connection;
    }
}
