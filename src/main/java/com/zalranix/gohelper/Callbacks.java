package com.zalranix.gohelper;

public interface Callbacks {
}
