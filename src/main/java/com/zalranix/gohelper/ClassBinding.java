package com.zalranix.gohelper;

public interface ClassBinding {
}
