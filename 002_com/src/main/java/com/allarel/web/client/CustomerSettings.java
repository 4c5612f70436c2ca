package com.allarel.web.client;

import java.io.Serializable;

public class CustomerSettings implements Serializable {
}
