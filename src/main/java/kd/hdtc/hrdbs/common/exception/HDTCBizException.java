/*
 * Business exception whose constructor only passes the message on to KDBizException.
 */
package kd.hdtc.hrdbs.common.exception;

import kd.bos.exception.KDBizException;

/**
 * 业务异常，界面以错误提示展示
 */
public class HDTCBizException extends KDBizException {

    public HDTCBizException(String message) {
        super(message);
    }
}
