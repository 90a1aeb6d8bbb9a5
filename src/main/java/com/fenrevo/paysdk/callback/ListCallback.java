package com.fenrevo.paysdk.callback;

import java.util.List;

public interface ListCallback {
    void onSuccess(List<String> dataList, boolean operator);
    void onError(List<String> errorList, boolean operator);
}
