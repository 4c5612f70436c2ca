package com.allarel.server.file;

public class CustomerFileOperator {
}
