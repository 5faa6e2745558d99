/*
 * String keys under which settings such as printer options, paper size, worker and store lists,
 * factory info and a push token are stored and read. As interface fields they are implicitly
 * public static final constants, so any class can use them without implementing the interface.
 */
package com.fenvilin.print.storage;

public interface ConstantValue {

    /**
     * Each key value must stay unique; two constants with the same string would read and overwrite
     * one shared stored entry.
     */
    String SP_KEY_USER_INFO = "key_user_info";

    String SP_KEY_DEVICE_CONFIG = "key_device_config";

    String SP_KEY_INPUT_FILM_WIDTH = "input_film_width";

    String SP_KEY_PACKAGE_WEIGHT_THRESHOLD = "package_weight_threshold";

    String SP_KEY_PACKAGE_NOT_NEED_INPUT_WEIGHT = "package_need_input_weight";

    String SP_KEY_WORKER_LIST = "worker_list";

    String SP_KEY_STORE_LIST = "store_list";

    String SP_KEY_SELECTED_PRINTER = "key_printer_selected";

    String SP_KEY_SHELF_TYPE = "shelf_type";

    String SP_KEY_PRINTER_CONFIG = "printer_config";

    String SP_KEY_PRINTER_BATCH_PRINT = "printer_batch_print";

    String SP_KEY_PRINTER_CUSTOMER_PROJECT_PRINT = "printer_customer_project_print";

    /**
     * Paper width and height use separate keys, so each dimension is saved and loaded on its own.
     */
    String SP_KEY_PRINTER_PAPER_WIDTH = "printer_paper_width";

    String SP_KEY_PRINTER_PAPER_HEIGHT = "printer_paper_height";

    String SP_KEY_PUSH_TOPIC_NEW_ORDER = "topic_new_order";

    String SP_KEY_HOST_MODEL_IP = "key_host_model_ip";

    String SP_KEY_PRINTER_PACKAGE_COMPANY_NAME = "printer_package_company_name";

    String SP_KEY_PRINTER_PACKAGE_SHOW_SHELF = "printer_package_show_shelf";

    String SP_KEY_PRINTER_PACKAGE_SHOW_WEIGHT = "printer_package_show_weight";

    // 生产时是否显示切片规格
    String SP_KEY_PRODUCE_SPLIT_CHANGE_SPEC = "produce_split_change_spec";

    // 打印备注
    String SP_KEY_PRINTER_PRINT_MEMO = "printer_print_memo";

    // 商品排序
    String SP_KEY_ORDER_ITEM_SORT = "order_item_sort";

    // 工厂信息
    String SP_KEY_FACTORY_INFO = "factory_info";

    // 华为推送token
    String SP_KEY_HUAWEI_PUSH_TOKEN = "huawei_push_token";
}
