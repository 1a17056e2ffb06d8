package com.it.appstracker.dao;

import com.it.appstracker.dto.ResultDto;

/**
 * Callback for DAO work: onFailed when the work fails, onSuccess with the parsed ResultDto.
 */
public interface DaoListener {
    abstract void onFailed();
    abstract void onSuccess(ResultDto result);
}
