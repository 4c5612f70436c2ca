package com.common.server;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The short-URL filter as web.xml maps it: "/h/<url tail>" leads to the help desk of the customer
 * with that URL tail.
 */
public class ShortUrlFilter extends TomcatFilter
{
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		filter(request, response, null);
	}
}
