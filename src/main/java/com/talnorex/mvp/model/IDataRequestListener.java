package com.talnorex.mvp.model;

public interface IDataRequestListener {
    /**
     * function: 数据加载请求监听接口
     */
    interface ILoadDataRequestListener {
        /**
         * types carries the request keys; the presenter reads types[0] as the view key and, for
         * loads, types[1] as the load kind.
         */
        void loadSuccess(String[] types, Object data);

    }

    /**
     * function: 数据添加请求监听接口
     */
    interface IAddDataRequestListener {
        void addSuccess(String[] types, Object data);

    }

    /**
     * function: 数据删除请求监听接口
     */
    interface IdelDataRequestListener {
        void delSuccess(String[] types, Object data);

    }

    /**
     * function: 数据更新请求监听接口
     */
    interface IupdateDataRequestListener {
        void updateSuccess(String[] types, Object data);

    }
}
