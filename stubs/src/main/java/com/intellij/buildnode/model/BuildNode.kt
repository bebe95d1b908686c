// Stand-in for the IDE platform's build node model: a node of the product/build tree, and a product node.
package com.intellij.buildnode.model

interface BuildNode

interface ProductNode : BuildNode
