/*
 * JSON body shape for the update-data endpoint: a table name and an Account record.
 */
package com.obridex.library.http_server;

import com.obridex.database.entity.Account;

class ApiUpdateDataObject {
    public String tableName;
    public Account data;
}
