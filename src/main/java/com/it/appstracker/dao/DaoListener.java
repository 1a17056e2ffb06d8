/*
 * Callback pair for a data operation, reporting either failure or a ResultDto.
 */
package com.it.appstracker.dao;

import com.it.appstracker.dto.ResultDto;

public interface DaoListener {
    void onFailed();
    void onSuccess(ResultDto result);
}
