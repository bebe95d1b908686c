// Stand-in for the product catalogue's product info: a product's code, name, vendor and icon URL.
package com.jetbrains.product.catalog

data class ProductInfo(val code: String, val name: String, val vendor: String, val iconUrl: String?)
