package com.allarel.web.client;

import java.io.Serializable;

public class InitialData implements Serializable {
}
