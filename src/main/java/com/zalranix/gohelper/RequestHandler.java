package com.zalranix.gohelper;

public interface RequestHandler {
}
